package com.lorritra.mobilephone.syngenta.view.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorritra.library.view.multimage.ImageChooserActivity;
import com.lorritra.library.view.multimage.ImageChooserView;
import com.alibaba.fastjson.JSON;
import com.lorritra.mobilephone.syngenta.AppTestHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.IntegralData;
import com.lorritra.mobilephone.syngenta.database.beans.User;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.runnable.BaseRunnable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Callable;

/**
 * What the screen tests of issue 5 do as a user: wait for a toast or a view, pick in a list by its
 * text, add a photo through the photo menu and the album, stop a screen's countdown afterwards.
 */
class ScreenDriver {

	static void waitFor(Callable<Boolean> condition) {
		assertTrue("timed out", AppTestHelper.waitUntil(condition, 10000));
	}

	static void waitToast(final String text) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * The points query the home screen makes before it opens "mine" or the points screen
	 * (getuserintegral.ashx), its answer copied into the logged-in user as the home screen does.
	 */
	static User queryPoints() {
		final Message[] answer = new Message[1];
		BaseRunnable runnable = new BaseRunnable(RuntimeEnvironment.getApplication(),
				new Handler(Looper.getMainLooper(), new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						answer[0] = Message.obtain(msg);
						return true;
					}
				}));
		Map<String, String> params = new HashMap<String, String>();
		params.put("Username", MyApp.shared.getValueByKey("userName"));
		params.put("IMEI_number", "");
		runnable.setTargetUrl("getuserintegral.ashx");
		runnable.setParams(params);
		MyApp.getExecutorInstance().execute(runnable);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return answer[0] != null;
			}
		});
		IntegralData data = JSON.parseObject(((String[]) answer[0].obj)[1], IntegralData.class);
		User user = MyApp.getmUser();
		user.setCurIntegral(data.getIntegral().replace(".00", ""));
		user.setCuryearinte(data.getCuryearinte().replace(".00", ""));
		user.setIntegral(data.getIntegral().replace(".00", ""));
		user.setPretarget(data.getPretarget().replace(".00", ""));
		user.setPreyearinte(data.getPreyearinte().replace(".00", ""));
		user.setShowtxt(data.getShowtxt());
		return user;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Every view of the given class under root, in layout order. */
	static <T extends View> List<T> views(View root, Class<T> cls) {
		List<T> out = new ArrayList<T>();
		if (cls.isInstance(root)) {
			out.add(cls.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(views(((ViewGroup) root).getChildAt(i), cls));
			}
		}
		return out;
	}

	static View dialogView() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog.getWindow().getDecorView();
	}

	/** Taps the row of list whose item is shown as text. */
	static void pick(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	/** Taps the button showing text in the latest dialog. */
	static void clickInDialog(String text) {
		for (TextView tv : views(dialogView(), TextView.class)) {
			if (text.equals(tv.getText().toString())) {
				tv.performClick();
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	/** A JPEG in the app's files, as the phone's album would hold it. */
	static String photo(Activity activity, String name) throws Exception {
		File file = new File(activity.getFilesDir(), name + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getAbsolutePath();
	}

	/** Taps the chooser's add cell, 相册 in the photo menu, and picks path in the album. */
	static void addPhoto(Activity activity, ImageChooserView icv, String path) {
		icv.performItemClick(null, icv.getImageCount(), 0);
		dialogView().findViewById(R.id.tvAlbum).performClick();
		ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
		assertTrue(album.intent.getComponent().getClassName().equals(ImageChooserActivity.class.getName()));
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(path);
		Intent result = new Intent().putExtras(album.intent).putStringArrayListExtra(
				ImageChooserActivity.DATA_SELECTED_PATHS, paths);
		shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, result);
	}

	/** Cancels the screen's 60-second countdown so it does not tick into the next test. */
	static void stopCountdown(Activity activity, String field) throws Exception {
		Field f = activity.getClass().getDeclaredField(field);
		f.setAccessible(true);
		Timer timer = (Timer) f.get(activity);
		if (timer != null) {
			timer.cancel();
		}
	}
}
