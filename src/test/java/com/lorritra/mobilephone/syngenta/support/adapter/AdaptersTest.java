/*
 * Binds EditShareAdapter rows from EditShareBean tiles and checks what each kind of tile shows. A
 * photo tile shows its delete button. An add tile hides it, shows its label and shows the
 * add-photo icon. Taps on either view reach the listener with the tile's position and the id of
 * the view that was tapped.
 */
package com.lorritra.mobilephone.syngenta.support.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.EditShareBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The first commit's adapters binding their rows from the beans the screens fill.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void editShareTilesShowDeleteOnlyOnPhotos() {
		// The first tile is a photo with a file path; the second is an add tile with a label and
		// no path.
		List<EditShareBean> tiles = new ArrayList<EditShareBean>();
		tiles.add(new EditShareBean(true, null, "/sdcard/DCIM/a.jpg"));
		tiles.add(new EditShareBean(false, "添加详情图", null));
		final List<String> clicks = new ArrayList<String>();
		EditShareAdapter adapter = new EditShareAdapter(tiles, app, new EditShareAdapter.OnPositionClickListener() {
			@Override
			public void onPositionViewClick(View view, int position, int id) {
				// The listener tells the views apart by id: iv_cancle is delete, any other view
				// counts as the photo.
				clicks.add(position + ":" + (id == R.id.iv_cancle ? "delete" : "photo"));
			}
		});
		// Gives getView a parent to inflate rows against.
		LinearLayout grid = new LinearLayout(app);
		View photo = adapter.getView(0, null, grid);
		grid.addView(photo);
		View add = adapter.getView(1, null, grid);
		assertEquals(View.VISIBLE, photo.findViewById(R.id.iv_cancle).getVisibility());
		assertEquals(View.GONE, add.findViewById(R.id.iv_cancle).getVisibility());
		assertEquals("添加详情图", text(add, R.id.tv_name));
		// The add tile's image is created from the icon_add_photo resource.
		assertEquals(R.drawable.icon_add_photo,
				shadowOf(((ImageView) add.findViewById(R.id.iv_photo)).getDrawable()).getCreatedFromResId());
		photo.findViewById(R.id.iv_cancle).performClick();
		add.findViewById(R.id.iv_photo).performClick();
		// Each click is recorded with its own position, in the order the clicks were made.
		assertEquals(Arrays.asList("0:delete", "1:photo"), clicks);
	}
}
