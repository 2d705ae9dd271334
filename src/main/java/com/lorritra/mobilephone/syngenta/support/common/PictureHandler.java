/*
 * Encodes a Bitmap as PNG bytes in memory and can optionally recycle the bitmap afterwards.
 */
package com.lorritra.mobilephone.syngenta.support.common;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片处理。
 */
public class PictureHandler {

	/**
	 * 将图片压缩为 PNG 字节；needRecycle 为 true 时随后回收该图片
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// After recycling, the caller must not draw or reuse bmp; the bytes have already been
			// written to output.
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
