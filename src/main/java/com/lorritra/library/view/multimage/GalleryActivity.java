/*
 * Full-screen pager over image paths passed in the intent, with an optional delete for the shown
 * image. Deleting moves the path from paths to deletedPaths and sends a broadcast limited to this
 * app's package. It then either finishes when no images are left or rebuilds the pages. finish is
 * overridden, so closing through finish, including the back button, returns RESULT_OK with both
 * lists.
 */
package com.lorritra.library.view.multimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritra.library.R;
import com.lorritra.library.utility.ImageHelper;

import java.util.ArrayList;

/**
 * 大图预览，可删除；返回时总带结果：剩下的图片 DATA_PATHS 和删除的图片 DATA_DELETED_PATHS
 */
public class GalleryActivity extends Activity {
	private ArrayList<String> paths;
	private ArrayList<String> deletedPaths = new ArrayList<String>();
	private ViewPager vpGallery;
	private TextView tvGalleryTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorritra_gallery);
		Intent intent = getIntent();
		paths = intent.getStringArrayListExtra("PARAM_PATHS");
		if (paths == null) {
			// A missing extra becomes an empty list, which shows no pages and an empty title.
			paths = new ArrayList<String>();
		}
		int position = intent.getIntExtra("PARAM_POSITION", 0);
		// Delete is allowed unless the caller passes false.
		boolean deleteEnabled = intent.getBooleanExtra("PARAM_DELETE_ENABLED", true);

		tvGalleryTitle = findViewById(R.id.tvGalleryTitle);
		vpGallery = findViewById(R.id.vpGallery);
		vpGallery.setAdapter(new GalleryAdapter());
		vpGallery.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle();
			}
		});
		// Index 0 is already where the pager starts, and out-of-range values are ignored.
		if (position > 0 && position < paths.size()) {
			vpGallery.setCurrentItem(position);
		}
		showTitle();

		findViewById(R.id.btnGalleryBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btnGalleryDelete = findViewById(R.id.btnGalleryDelete);
		btnGalleryDelete.setVisibility(deleteEnabled ? View.VISIBLE : View.GONE);
		btnGalleryDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCurrent();
			}
		});
	}

	private void showTitle() {
		// The count is one-based, so the third of five images shows 3/5.
		tvGalleryTitle.setText(paths.isEmpty() ? "" : (vpGallery.getCurrentItem() + 1) + "/" + paths.size());
	}

	private void deleteCurrent() {
		if (paths.isEmpty()) {
			return;
		}
		// remove(int) returns the removed path, which is kept for the result.
		deletedPaths.add(paths.remove(vpGallery.getCurrentItem()));
		// 选择界面收到后刷新网格
		sendBroadcast(new Intent("data.broadcast.action").setPackage(getPackageName()));
		if (paths.isEmpty()) {
			finish();
			return;
		}
		// getItemPosition returns POSITION_NONE, so this rebuilds every page and none keeps
		// showing the removed image.
		vpGallery.getAdapter().notifyDataSetChanged();
		showTitle();
	}

	@Override
	public void finish() {
		Intent data = new Intent();
		data.putStringArrayListExtra("DATA_PATHS", paths);
		data.putStringArrayListExtra("DATA_DELETED_PATHS", deletedPaths);
		// RESULT_OK is returned even when nothing was deleted.
		setResult(RESULT_OK, data);
		super.finish();
	}

	private class GalleryAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(GalleryActivity.this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setImageBitmap(ImageHelper.createImageWithSample(paths.get(position)));
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the ImageView that instantiateItem added.
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// 删除后重建所有页
			return POSITION_NONE;
		}
	}
}
