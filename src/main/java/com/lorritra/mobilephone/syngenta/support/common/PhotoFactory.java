/*
 * Builds photo-picking intents and works out file paths for photos the user takes or chooses. One
 * shared instance from getInstance hands intent building to IntentFactory, creates the folder and
 * file a camera should write into, turns an album Uri back into a file path, and names new camera
 * photos from the clock. Each path it computes is also kept in mPhotoPath on that shared instance.
 */
package com.lorritra.mobilephone.syngenta.support.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.lorritra.library.utility.CommonHelper;
import com.lorritra.library.utility.LogHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoFactory {

    /**
     * Holds the last path produced by getAlbumPhotoPath or getCameraPhotoPath; each call
     * overwrites it.
     */
    private String mPhotoPath;

    private static PhotoFactory mPhotoFactory = null;

    public static String CAMERA_PHOTO_PATH = "mnt/sdcard/DCIM/Camera/"; // 相机照片地址
    private final int FILE_SUB_POSITION = 7;

    private PhotoFactory() {

    }

    /**
     * Creates the shared instance lazily; the method is itself synchronized, so the inner check
     * and lock run while the class lock is already held.
     */
    public static synchronized PhotoFactory getInstance() {

        if (mPhotoFactory == null) {
            synchronized (PhotoFactory.class) {
                if (mPhotoFactory == null) {
                    mPhotoFactory = new PhotoFactory();
                }
            }
        }

        return mPhotoFactory;
    }

    /**
     * Replaces the instance that later getInstance calls return; passing null makes the next
     * getInstance build a new one.
     */
    public static void setmPhotoFactory(PhotoFactory mPhotoFactory) {
        PhotoFactory.mPhotoFactory = mPhotoFactory;
    }

    public Intent getImageFromAlbum() {
        return IntentFactory.getInstance().getImageFromAlbum();
    }

    public Intent getImageFromCamera(File photoFile) {
        return IntentFactory.getInstance().getImageFromCamera(photoFile);
    }

    /**
     * Android 7.0 起相机只能通过 FileProvider 的 content:// 地址写入照片；取不到地址时返回 null
     */
    public Intent getImageFromCamera(File photoFile, Activity activity) {
        // Below Android 7.0 the plain file-based camera intent is returned unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return getImageFromCamera(photoFile);
        }
        try {
            // The authority is the app package name plus ".fileprovider"; getUriForFile throws
            // IllegalArgumentException for a file outside the provider's configured paths, and the
            // catch turns that into a null result.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photoFile);
            Intent intent = IntentFactory.getInstance().getImageFromCamera(uri);
            // Lets the camera app that handles the intent write the photo into the content Uri and
            // read it back.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return intent;
        } catch (IllegalArgumentException e) {
            LogHelper.exportLog(CommonHelper.getCName(new Exception()), CommonHelper.getMName(new Exception()), e.getMessage(), true);
            return null;
        }
    }

    /**
     * Makes sure the parent folder and an empty file exist for the given path, then returns the
     * File; on an IOException the error is logged and the returned File may not exist on disk. A
     * null path throws NullPointerException, which is not caught here.
     */
    public File getPhotoFile(String photoPath) {
        File photoFile = null;
        try {
            // Keeps everything up to and including the last slash, e.g. "/a/b/c.jpg" gives
            // "/a/b/".
            String photoFolder = photoPath.substring(0, photoPath.lastIndexOf("/") + 1);
            File tempFile = new File(photoFolder);
            if (!tempFile.exists()) {
                tempFile.mkdirs();
            }
            photoFile = new File(photoPath);
            if (!photoFile.exists()) {
                photoFile.createNewFile();
            }
        } catch (IOException e) {
            LogHelper.exportLog(CommonHelper.getCName(new Exception()), CommonHelper.getMName(new Exception()), e.getMessage(), true);
        }

        return photoFile;
    }


    /**
     * Resolves a picked image Uri to a filesystem path: a file Uri has its scheme stripped, and
     * any other Uri is looked up through the content resolver's DATA column. Any failure is logged
     * and yields an empty string.
     */
    public String getAlbumPhotoPath(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            if (uri.toString().startsWith("file://")) {
                mPhotoPath = uri.toString().substring(FILE_SUB_POSITION);
                return mPhotoPath;
            } else {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
                if (null != cursor) {
                    // If the cursor has no rows, the read that follows throws, and the catch
                    // returns an empty string.
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    mPhotoPath = cursor.getString(columnIndex);
                    return mPhotoPath;
                } else {
                    return "";
                }
            }
        } catch (Exception e) {
            LogHelper.exportLog(CommonHelper.getCName(new Exception()), CommonHelper.getMName(new Exception()), e.getMessage(), true);
        } finally {
            // Runs on every exit, including the early returns, so the cursor is closed once.
            if (cursor != null) {
                cursor.close();
            }
        }

        return "";
    }

    public String getCameraPhotoPath() {
        // The path points straight into the public DCIM directory; pass it to getPhotoFile to
        // create the folder and file.
        String cameraPhotoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        mPhotoPath = cameraPhotoPath + "/" + getPhotoFileName();

        return mPhotoPath;
    }

    /**
     * 以当前时间作用为文件名
     *
     * @return
     */
    public String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted IMG is literal text, so names look like IMG_ followed by an eight-digit date,
        // an underscore and a six-digit time; two calls in the same second give the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");

        return dateFormat.format(date) + ".jpg";
    }

}
