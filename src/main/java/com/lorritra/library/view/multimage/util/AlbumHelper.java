/*
 * Groups the device's MediaStore images by bucket display name and caches the result in one shared
 * instance. Call init with a Context before the first getImagesBucketList, because the query reads
 * that context. Images in each bucket stay newest-first. Buckets keep the order in which they
 * first appear in that newest-first scan. getImagesBucketList and addImage lock the instance, so a
 * rebuild and an insert never interleave.
 */
package com.lorritra.library.view.multimage.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取手机相册（MediaStore）里的图片，按相册分组
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private Context context;
	private Map<String, ImageBucket> bucketMap = new LinkedHashMap<String, ImageBucket>();
	private boolean hasBuilt = false;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context appCtx) {
		context = appCtx;
	}

	/**
	 * refresh 为 true 或还没读过时重新读取；在后台线程调用
	 */
	public synchronized List<ImageBucket> getImagesBucketList(boolean refresh) {
		// A rebuild clears the map, so any image added through addImage that is not in MediaStore
		// is dropped. A null cursor still marks the list as built, so it stays empty until a
		// refresh.
		if (refresh || !hasBuilt) {
			buildImagesBucketList();
		}
		// The list is new, but it holds the same ImageBucket objects, so changes to a bucket show
		// up in later calls.
		return new ArrayList<ImageBucket>(bucketMap.values());
	}

	/**
	 * 拍照后加到该相册的最前面
	 */
	public synchronized void addImage(String bucketName, ImageItem item) {
		getBucket(bucketName).imageList.add(0, item);
	}

	private void buildImagesBucketList() {
		bucketMap.clear();
		String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			int bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imagePath = cursor.getString(dataColumn);
				String bucketName = bucketColumn < 0 ? null : cursor.getString(bucketColumn);
				getBucket(bucketName == null ? "Default" : bucketName).imageList.add(item);
			}
			cursor.close();
		}
		hasBuilt = true;
	}

	private ImageBucket getBucket(String bucketName) {
		ImageBucket bucket = bucketMap.get(bucketName);
		if (bucket == null) {
			bucket = new ImageBucket();
			bucket.bucketName = bucketName;
			bucketMap.put(bucketName, bucket);
		}
		return bucket;
	}
}
