package com.lorritra.mobilephone.syngenta.view.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorritra.library.view.multimage.ImageChooserActivity;
import com.lorritra.library.view.multimage.ImageChooserView;
import com.lorritra.mobilephone.syngenta.AppTestHelper;
import com.lorritra.mobilephone.syngenta.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;

/**
 * What the screen tests do as a user: grant permissions, log in to the main screen, start screens
 * and take the ones the app starts, wait for a toast or a view, pick in a list by its text, add a
 * photo through the photo menu and the album, stop a screen's countdown afterwards.
 */
class ScreenDriver {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** What a user allows when the screens ask. */
	static void grantAll() {
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app(), cls));
	}

	static void waitFor(Callable<Boolean> condition) {
		assertTrue("timed out", AppTestHelper.waitUntil(condition, 15000));
	}

	/** The next screen the app starts, which must be cls; the clock runs on for delayed posts. */
	static Intent started(final Class<?> cls) {
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				found[0] = shadowOf(app()).getNextStartedActivity();
				return found[0] != null;
			}
		});
		assertTrue(found[0].getComponent().getClassName(), found[0].getComponent().getClassName().equals(cls.getName()));
		return found[0];
	}

	static void toast(final String text) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static void settle() {
		assertTrue(AppTestHelper.settle());
	}

	/** Logs in through LoginActivity and opens the main screen it starts, catalogue download done. */
	static MainActivity main(String user) {
		AppTestHelper.login(user, "123456");
		MainActivity main = start(MainActivity.class);
		settle();
		return main;
	}

	/** Taps the tile id of a screen; the intent of the screen cls it starts. */
	static Intent tap(Activity screen, int id, Class<?> cls) {
		click(screen, id);
		return started(cls);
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
