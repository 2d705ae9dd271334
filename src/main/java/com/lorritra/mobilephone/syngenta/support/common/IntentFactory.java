/*
 * Singleton that builds Intents for picking an image from the external media gallery and for
 * capturing a photo with the camera. The camera variant asks the camera app to write the picture
 * to a given file or Uri.
 */
package com.lorritra.mobilephone.syngenta.support.common;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 取图片用的 Intent：相册选图、相机拍照。
 */
public class IntentFactory {

    private static IntentFactory mIntentFactory;

    private IntentFactory() {
    }

    /**
     * Synchronized lazy creation; the object holds no state, so every caller gets the same empty
     * instance.
     */
    public static synchronized IntentFactory getInstance() {
        if (mIntentFactory == null) {
            mIntentFactory = new IntentFactory();
        }
        return mIntentFactory;
    }

    public Intent getImageFromAlbum() {
        // ACTION_PICK on the external images collection lets the user choose one picture from the
        // gallery.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    public Intent getImageFromCamera(File photoFile) {
        return getImageFromCamera(Uri.fromFile(photoFile));
    }

    public Intent getImageFromCamera(Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera writes the full picture to this location, and the
        // caller reads it from there after the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return intent;
    }
}
