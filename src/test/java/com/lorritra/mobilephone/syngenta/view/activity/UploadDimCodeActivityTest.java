/*
 * Runs UploadDimCodeActivity end to end. An empty submit is refused; then one photo comes from the
 * album chooser and one from the camera intent, and submit uploads both. choose opens the photo
 * menu from the chooser's last cell and returns the for-result intent that the menu item starts,
 * which the test answers with receiveResult in place of the other app. Once the screen finishes,
 * UploadDiaryActivity is opened to see the upload logged as awaiting review.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritra.library.view.multimage.ImageChooserActivity;
import com.lorritra.library.view.multimage.ImageChooserView;
import com.lorritra.mobilephone.syngenta.AppTestHelper;
import com.lorritra.mobilephone.syngenta.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Code photos: picked from the album and taken with the camera through the photo menu, then sent
 * with uploadscanimgHandler.ashx.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadDimCodeActivityTest {

	@Before
	public void setUp() {
		// Each test gets a running server, stopped again in tearDown.
		AppTestHelper.startServer();
	}

	@After
	public void tearDown() {
		AppTestHelper.stopServer();
	}

	private static void photo(OutputStream out) throws Exception {
		// A small 32 by 24 JPEG gives a non-empty file; closing the stream here writes the bytes
		// before the screen reads them.
		Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
	}

	/** Taps the chooser's add cell, then the menu's camera or album item. */
	private static ShadowActivity.IntentForResult choose(Activity activity, ImageChooserView icv, int item) {
		// The add cell is the adapter's last position, count minus one.
		icv.performItemClick(null, icv.getAdapter().getCount() - 1, 0);
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
		// Null if the menu item started nothing, which would then fail when the intent is read.
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	@Test
	public void photosFromAlbumAndCameraAreUploadedAndLogged() throws Exception {
		AppTestHelper.login("store01", "123456");
		final UploadDimCodeActivity activity = Robolectric.buildActivity(UploadDimCodeActivity.class).setup().get();
		ImageChooserView icv = (ImageChooserView) activity.findViewById(R.id.icv_upload);
		Button btnSubmit = (Button) activity.findViewById(R.id.btnSubmit);

		btnSubmit.performClick();
		assertEquals("上传图片数量不能为0", ShadowToast.getTextOfLatestToast());

		ShadowActivity.IntentForResult album = choose(activity, icv, R.id.tvAlbum);
		assertEquals(ImageChooserActivity.class.getName(), album.intent.getComponent().getClassName());
		// The chooser is asked for at most 9 photos through PARAM_MAX_COUNT.
		assertEquals(9, album.intent.getIntExtra("PARAM_MAX_COUNT", 0));
		ArrayList<String> picked = new ArrayList<String>();
		// The file is written in the cache dir before the result hands its path back.
		picked.add(new File(RuntimeEnvironment.getApplication().getCacheDir(), "code1.jpg").getPath());
		photo(new FileOutputStream(picked.get(0)));
		shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("DATA_SELECTED_PATHS", picked));

		ShadowActivity.IntentForResult camera = choose(activity, icv, R.id.tvCamera);
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		// the camera app writes the photo where the intent says, through the app's FileProvider
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output URI belongs to the app's FileProvider authority; writing through the content
		// resolver does the camera's part.
		assertEquals("com.lorritra.mobilephone.syngenta.fileprovider", output.getAuthority());
		photo(activity.getContentResolver().openOutputStream(output));
		// The camera result carries no data, yet the count becomes 2, so the screen takes the
		// photo from the output URI it chose.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(2, icv.getImageCount());
		assertTrue(new File(icv.getImagePath(1)).length() > 0);

		btnSubmit.performClick();
		// Submit finishes the screen after a successful upload; the test waits up to 10 s for
		// that, then reads the toast.
		assertTrue(AppTestHelper.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		}, 10000));
		assertEquals("图片上传成功，等待审核", ShadowToast.getTextOfLatestToast());

		// the server logged the photos for review: the upload log shows them first
		final UploadDiaryActivity diary = Robolectric.buildActivity(UploadDiaryActivity.class).setup().get();
		final ListView lvDiary = (ListView) diary.findViewById(R.id.lvDiary);
		// The diary adapter is set only once the log has loaded, hence the wait for it to be
		// non-null.
		assertTrue(AppTestHelper.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lvDiary.getAdapter() != null;
			}
		}, 10000));
		// Row 0 is built through the adapter's getView, so no layout pass is needed.
		TextView status = (TextView) lvDiary.getAdapter().getView(0, null, lvDiary).findViewById(R.id.tvStatus);
		assertEquals("图片待审核", status.getText().toString());
	}
}
