/*
 * Starts the system camera so that it writes a photo to a given file, passing a file URI or a
 * FileProvider content URI depending on SDK level. It can also broadcast a media scan so that a
 * saved file shows up in the gallery.
 */
package com.lorritra.library.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 相机操作帮助类
 */
public class CameraHelper {

    public static void openCamera(Activity context, final int requestCode, final File outFile) {

        // Creates missing parent directories so the camera app has a folder to write outFile into.
        if (!outFile.getParentFile().exists()) {
            outFile.getParentFile().mkdirs();
        }

        Uri imageUri = Uri.fromFile(outFile);
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From Android N, file URIs cannot be shared with other apps, so the app's FileProvider
        // gives a content URI for outFile, which the camera app may write to.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            context.startActivityForResult(openCameraIntent, requestCode);
        } else {
            // The authority must match a FileProvider that the app declares with this package-name
            // suffix, and outFile must lie under a path that provider shares.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", outFile);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.startActivityForResult(openCameraIntent, requestCode);
        }
    }

    // 广播更新图库
    public static void notifyScanFile(Context context, File file) {
        // The scan request carries a plain file URI for the given file.
        Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intentBc.setData(uri);
        context.sendBroadcast(intentBc);
    }
}
