/*
 * Lazily builds a single set of ImageLoader display options with memory and disk caching. The same
 * placeholder is used while loading, for an empty URI and on failure. A helper displays a URL in
 * an ImageView with those options.
 */
package com.lorritra.mobilephone.syngenta.support.common;

import android.widget.ImageView;

import com.lorritra.mobilephone.syngenta.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * ImageLoader 的显示参数：内存和磁盘缓存，加载中/失败时显示占位图。
 */
public class ImageOptionUtil {

	private static DisplayImageOptions options;

	/**
	 * Synchronized so the options are built once even if several threads ask first; every caller
	 * then shares the same instance.
	 */
	public static synchronized DisplayImageOptions getInstance() {
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.core_image_loading)
					.showImageForEmptyUri(R.drawable.core_image_loading)
					.showImageOnFail(R.drawable.core_image_loading)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
		}
		return options;
	}

	public static void setImageByUrl(ImageView imageView, String url) {
		// ImageLoader must already be initialised, which MyApp.onCreate does.
		ImageLoader.getInstance().displayImage(url, imageView, getInstance());
	}
}
