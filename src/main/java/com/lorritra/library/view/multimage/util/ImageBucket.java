/*
 * Mutable pairing of a bucket name with its image list, filled by AlbumHelper.
 */
package com.lorritra.library.view.multimage.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册（文件夹）的图片
 */
public class ImageBucket {
	public String bucketName;
	public List<ImageItem> imageList = new ArrayList<ImageItem>();
}
