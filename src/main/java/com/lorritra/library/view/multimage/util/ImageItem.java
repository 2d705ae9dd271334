/*
 * Holds one image path, its selection flag and a thumbnail that is decoded and cached the first
 * time getBitmap is called.
 */
package com.lorritra.library.view.multimage.util;

import android.graphics.Bitmap;

import com.lorritra.library.utility.ImageHelper;

import java.io.IOException;

/**
 * 一张图片：路径、是否选中，以及显示用的缩略图
 */
public class ImageItem {
	// 缩略图的最大边长
	private static final int THUMBNAIL_SIZE = 200;

	/**
	 * Assigning this field directly keeps any cached thumbnail; only setImagePath clears it.
	 */
	public String imagePath;
	public boolean isSelected = false;
	private Bitmap bitmap;

	/**
	 * 没有设置图片时按路径解码缩略图
	 */
	public Bitmap getBitmap() {
		// An IOException leaves the cache null, so the next call tries to decode again.
		if (bitmap == null && imagePath != null) {
			try {
				bitmap = ImageHelper.createImage(imagePath, THUMBNAIL_SIZE, THUMBNAIL_SIZE, false);
			} catch (IOException e) {
				bitmap = null;
			}
		}
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * 换路径后缩略图重新解码
	 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
		this.bitmap = null;
	}
}
