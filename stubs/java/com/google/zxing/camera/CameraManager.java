/*
 * Stand-in for the camera scanner's camera manager (a device; there is no camera here).
 * It keeps what the scan screens set: the torch flag and the framing rectangle that
 * ViewfinderView draws.
 */
package com.google.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class CameraManager {

    private final Context context;
    private boolean torch = false;
    private Rect framingRect;

    public CameraManager(Context context) {
        this.context = context;
    }

    public void setTorch(boolean newSetting) {
        torch = newSetting;
    }

    public boolean isTorchOn() {
        return torch;
    }

    /**
     * A frame of width x height px, centred across the screen, its top edge topOffset px below
     * the top of the viewfinder. It never gets wider or taller than the screen.
     */
    public void setManualFramingRect(int width, int height, int topOffset) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = Math.min(width, metrics.widthPixels);
        height = Math.min(height, metrics.heightPixels);
        int left = (metrics.widthPixels - width) / 2;
        framingRect = new Rect(left, topOffset, left + width, topOffset + height);
    }

    public Rect getFramingRect() {
        return framingRect;
    }
}
