/*
 * Registers Gallery as the "media" content provider, which is MediaStore's authority, so the album
 * query in ImageChooserActivity sees the three PNGs that setUp writes. Each test starts activities
 * from the intents the view or the chooser launched for a result, then hands results back by hand
 * with receiveResult or the view's onActivityResult_ methods. idle advances the main looper by 100
 * ms, and start checks an intent's target before building that activity. The tests cover reading
 * the view's attributes, the pick limit, deleting in the gallery, camera photos and recreation of
 * the chooser.
 */
package com.lorritra.library.view.multimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.lorritra.library.R;
import com.lorritra.library.view.multimage.ImageChooserView.OnImageAddActionListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageChooserTest {
	/**
	 * Static because Robolectric, not the test, creates the provider instance. setUp clears it so
	 * runs do not accumulate paths.
	 */
	static final List<String> PHOTOS = new ArrayList<String>();

	/** The phone's album, three photos in its Camera folder: it is only read. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores projection and selection, and returns only these two columns with every row
			// in the "Camera" bucket.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME });
			for (String path : PHOTOS) {
				c.addRow(new Object[] { path, "Camera" });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			throw new UnsupportedOperationException();
		}
	}

	private Activity host;
	private ImageChooserView icv;

	@Before
	public void setUp() throws Exception {
		PHOTOS.clear();
		for (int i = 0; i < 3; i++) {
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + i + ".png");
			FileOutputStream out = new FileOutputStream(f);
			// Real PNG files, so that decoding them for thumbnails works.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			PHOTOS.add(f.getPath());
		}
		Robolectric.setupContentProvider(Gallery.class, "media");
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// These three values are the ones the styleable test reads back.
		icv = new ImageChooserView(host, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.icv1_imageWidth, "80px").addAttribute(R.attr.icv2_imageHeight, "70px")
				.addAttribute(R.attr.icv3_forScrollView, "true").build());
		host.setContentView(icv);
		idle();
	}

	private static void idle() {
		// Runs tasks already posted and any that fall due within the next 100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
		// Fails early when the intent targets a different activity than the one about to be built.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return a;
	}

	@Test
	public void styleableIsReadByIndexInDeclaredOrder() {
		assertEquals(80, icv.getImageWidth());
		assertEquals(70, icv.getImageHeight());
		assertTrue(icv.isForScrollView());
	}

	@Test
	public void choosingFromTheAlbumAndDroppingOneInTheGallery() throws Exception {
		// Two slots, so the third pick below hits the limit.
		icv.setImageMaxCount(2);
		icv.setOnImageAddActionListener(new OnImageAddActionListener() {
			@Override
			public void onImageAddAction() {
				icv.openAlbum(host, 5, false, false);
			}
		});
		// the only cell is the add cell
		icv.performItemClick(icv.getChildAt(0), 0, 0);
		ShadowActivity.IntentForResult album = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(5, album.requestCode);
		ImageChooserActivity chooser = start(ImageChooserActivity.class, album.intent);
		GridView grid = (GridView) chooser.findViewById(R.id.myGrid);
		// The grid fills asynchronously, so the test polls until three cells exist or 10 s pass.
		long end = System.currentTimeMillis() + 10000;
		while (grid.getChildCount() < 3 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
		// With the openAlbum arguments used here, the take-picture button is hidden.
		assertEquals(View_INVISIBLE, chooser.findViewById(R.id.btnTakePic).getVisibility());

		// two of three; the third is refused at the limit
		for (int i = 0; i < 3; i++) {
			grid.getChildAt(i).performClick();
		}
		assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
		Button ok = (Button) chooser.findViewById(R.id.ok_button);
		assertEquals("完成(2/2)", ok.getText().toString());

		// preview the choice and drop the first one there
		chooser.findViewById(R.id.preview).performClick();
		ShadowActivity.IntentForResult preview = shadowOf(chooser).getNextStartedActivityForResult();
		GalleryActivity gallery = start(GalleryActivity.class, preview.intent);
		assertEquals("1/2", ((TextView) gallery.findViewById(R.id.tvGalleryTitle)).getText().toString());
		gallery.findViewById(R.id.btnGalleryDelete).performClick();
		assertEquals("1/1", ((TextView) gallery.findViewById(R.id.tvGalleryTitle)).getText().toString());
		gallery.findViewById(R.id.btnGalleryBack).performClick();
		// Robolectric does not route results between activities, so the gallery's result is
		// delivered by hand.
		shadowOf(chooser).receiveResult(preview.intent, shadowOf(gallery).getResultCode(),
				shadowOf(gallery).getResultIntent());
		idle();
		assertEquals("完成(1/2)", ok.getText().toString());

		ok.performClick();
		assertTrue(chooser.isFinishing());
		// The first pick was dropped in the gallery, so only the second photo remains.
		icv.onActivityResult_Album(5, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals(Arrays.asList(PHOTOS.get(1)), icv.getImagePaths());
		assertTrue(icv.getImage(0) != null);
	}

	@Test
	public void galleryReturnsDeletedPathsOnBack() throws Exception {
		// All three photos are loaded. With 2 as the start index the gallery title reads "3/3",
		// and the delete removes the third photo.
		icv.addImages(PHOTOS);
		icv.refresh();
		icv.openGallery(host, 13, 2, true);
		GalleryActivity gallery = start(GalleryActivity.class, shadowOf(host).getNextStartedActivityForResult().intent);
		assertEquals("3/3", ((TextView) gallery.findViewById(R.id.tvGalleryTitle)).getText().toString());
		gallery.findViewById(R.id.btnGalleryDelete).performClick();
		gallery.findViewById(R.id.btnGalleryBack).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
		icv.onActivityResult_Gallery(13, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
		assertEquals(PHOTOS.subList(0, 2), icv.getImagePaths());

		// opened from the view without delete, nothing can be removed
		icv.openGallery(host, 13, 0, false);
		gallery = start(GalleryActivity.class, shadowOf(host).getNextStartedActivityForResult().intent);
		assertFalse(gallery.findViewById(R.id.btnGalleryDelete).isShown());
	}

	private static void waitForGrid(ImageChooserActivity chooser, int count) throws Exception {
		GridView grid = (GridView) chooser.findViewById(R.id.myGrid);
		long end = System.currentTimeMillis() + 10000;
		// Waits on the adapter count rather than on child views, which need not exist yet.
		while ((grid.getAdapter() == null || grid.getAdapter().getCount() < count) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(count, grid.getAdapter().getCount());
	}

	private static String okText(Activity chooser) {
		return ((Button) chooser.findViewById(R.id.ok_button)).getText().toString();
	}

	@Test
	public void chooserStartedWithoutExtrasReturnsThePickAndLetsGoOfItsReceiver() throws Exception {
		ActivityController<ImageChooserActivity> c = Robolectric.buildActivity(ImageChooserActivity.class,
				new Intent(host, ImageChooserActivity.class)).setup();
		ImageChooserActivity chooser = c.get();
		waitForGrid(chooser, 3);
		((GridView) chooser.findViewById(R.id.myGrid)).getChildAt(0).performClick();
		chooser.findViewById(R.id.ok_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals(Arrays.asList(PHOTOS.get(0)),
				shadowOf(chooser).getResultIntent().getStringArrayListExtra(ImageChooserActivity.DATA_SELECTED_PATHS));
		c.pause().stop().destroy();
		// After destroy, no receiver may remain registered for this action.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("data.broadcast.action")).isEmpty());
	}

	@Test
	public void aCameraPhotoIsPickedOnlyWithinTheSlotsTheBasePhotosLeave() throws Exception {
		Intent intent = new Intent(host, ImageChooserActivity.class);
		// A max of 3 with 1 base photo leaves two slots, and two picks fill them to 3/3.
		intent.putExtra(ImageChooserActivity.PARAM_MAX_COUNT, 3);
		intent.putExtra(ImageChooserActivity.PARAM_BASE_COUNT, 1);
		ImageChooserActivity chooser = start(ImageChooserActivity.class, intent);
		waitForGrid(chooser, 3);
		GridView grid = (GridView) chooser.findViewById(R.id.myGrid);
		grid.getChildAt(0).performClick();
		grid.getChildAt(1).performClick();
		assertEquals("完成(3/3)", okText(chooser));
		chooser.findViewById(R.id.btnTakePic).performClick();
		shadowOf(chooser).receiveResult(shadowOf(chooser).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		idle();
		// The camera photo is added to the grid as a fourth cell, but with no free slot it is not
		// picked.
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("完成(3/3)", okText(chooser));
	}

	@Test
	public void aPhotoTakenWhileTheChooserWasRecreatedIsAddedAndPicked() throws Exception {
		icv.openAlbum(host, 5, true, false);
		Intent album = shadowOf(host).getNextStartedActivityForResult().intent;
		ActivityController<ImageChooserActivity> c = Robolectric.buildActivity(ImageChooserActivity.class, album).setup();
		waitForGrid(c.get(), 3);
		c.get().findViewById(R.id.btnTakePic).performClick();
		Intent camera = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		Bundle saved = new Bundle();
		// Saves state and destroys the chooser, as the system may do while the camera is in front.
		c.pause().stop().saveInstanceState(saved).destroy();

		// the system brings the chooser back and hands it the camera's result before it resumes
		c = Robolectric.buildActivity(ImageChooserActivity.class, album).create(saved).start();
		shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, null);
		c.resume().visible();
		waitForGrid(c.get(), 4);
		// The label shows a count of 1 with no maximum when the chooser is opened this way.
		assertEquals("完成(1)", okText(c.get()));
	}

	private static final int View_INVISIBLE = android.view.View.INVISIBLE;
}
