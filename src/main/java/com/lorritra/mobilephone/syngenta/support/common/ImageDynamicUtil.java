/*
 * Manages a row of picked photos inside an AutoLinearLayout. An add tile is the first child;
 * tapping it opens GetPhotoMenu, and the host Activity must pass the chosen menu button to onClick
 * and its activity results to onActivityResult. onClick launches the camera or the album. A
 * successful result adds a thumbnail before the add tile and records the file path under an
 * increasing key. The add tile is hidden once MAX_COUNT photos are held.
 */
package com.lorritra.mobilephone.syngenta.support.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.auto_layout_lib.AutoLinearLayout;
import com.lorritra.library.application.MyDialog;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.images.GetPhotoMenu;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 在一行容器中管理所选图片：末尾的“添加”格弹出拍照/相册菜单（菜单结果由界面转给 onClick），
 * 拍照或选图的结果（由界面转给 onActivityResult）以缩略图加入该行，最多 MAX_COUNT 张。
 */
public class ImageDynamicUtil {

	public static final int REQUEST_CAMERA = 201;
	public static final int REQUEST_ALBUM = 202;
	/**
	 * At three photos the add tile disappears and no more can be added.
	 */
	private static final int MAX_COUNT = 3;

	private Activity mActivity;
	private AutoLinearLayout mContainer;
	private ImageView ivAdd;
	/**
	 * Key order equals the order in which photos were added, because the map keeps insertion
	 * order.
	 */
	private Map<Integer, String> mPhotoPath = new LinkedHashMap<Integer, String>();
	/**
	 * Increases with every added photo, so each key is used once within this object.
	 */
	private int mNextKey = 0;
	/**
	 * Remembered between launching the camera in onClick and the result in onActivityResult.
	 */
	private String mCameraPath;

	public ImageDynamicUtil(Activity activity, AutoLinearLayout container) {
		mActivity = activity;
		mContainer = container;
		ivAdd = newImageView();
		ivAdd.setImageResource(R.drawable.icon_add_photo);
		ivAdd.setContentDescription("添加图片");
		ivAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host Activity must implement GetPhotoMenu.MenuSelected; otherwise this cast
				// throws when the tile is tapped.
				GetPhotoMenu.showMenu(mActivity, (GetPhotoMenu.MenuSelected) mActivity, null);
			}
		});
		// Added before any photo, so the add tile is always the last child and later thumbnails go
		// in front of it.
		mContainer.addView(ivAdd);
	}

	private ImageView newImageView() {
		// Every tile is 70dp square with an 8dp right gap, converted with the device density.
		int size = DisplayUtil.dip2px(mActivity, 70);
		ImageView imageView = new ImageView(mActivity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.rightMargin = DisplayUtil.dip2px(mActivity, 8);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return imageView;
	}

	public void onClick(int whichButton) {
		if (whichButton == R.id.tvCamera) {
			mCameraPath = PhotoFactory.getInstance().getCameraPhotoPath();
			File photoFile = PhotoFactory.getInstance().getPhotoFile(mCameraPath);
			// When no photo file can be made, intent stays null and the SD-card toast is shown
			// instead of launching the camera.
			Intent intent = photoFile == null ? null
					: PhotoFactory.getInstance().getImageFromCamera(photoFile, mActivity);
			if (intent == null) {
				MyDialog.showToast(mActivity, "请插入SD卡");
			} else {
				mActivity.startActivityForResult(intent, REQUEST_CAMERA);
			}
		} else if (whichButton == R.id.tvAlbum) {
			mActivity.startActivityForResult(PhotoFactory.getInstance().getImageFromAlbum(), REQUEST_ALBUM);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed camera or album result is ignored, and nothing is added.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CAMERA) {
			// Uses the path stored in onClick, because the camera result is read from that file
			// and not from data.
			addPhoto(mCameraPath);
		} else if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
			addPhoto(PhotoFactory.getInstance().getAlbumPhotoPath(mActivity, data.getData()));
		}
	}

	private void addPhoto(String path) {
		// A null, empty or missing path only shows a toast and leaves the row and the map
		// unchanged.
		if (path == null || path.equals("") || !new File(path).exists()) {
			MyDialog.showToast(mActivity, "本地不存在该图片");
			return;
		}
		mPhotoPath.put(mNextKey++, path);
		ImageView imageView = newImageView();
		ImageLoader.getInstance().displayImage("file://" + path, imageView, ImageOptionUtil.getInstance());
		// Inserting at childCount - 1 keeps the add tile last: with one thumbnail and the tile
		// there are 2 children, so the new one goes in at index 1.
		mContainer.addView(imageView, mContainer.getChildCount() - 1);
		// On the third photo the size reaches 3 and the tile is hidden. Nothing here removes
		// photos, so it stays hidden.
		if (mPhotoPath.size() >= MAX_COUNT) {
			ivAdd.setVisibility(View.GONE);
		}
	}

	public Map<Integer, String> getPhotoPath() {
		// Returns the live map, not a copy, so changes made by the caller affect this object's
		// state.
		return mPhotoPath;
	}
}
