/*
 * Logs error-level messages under one fixed tag while the static debug flag is set.
 */
package com.example.auto_layout_lib;

import android.util.Log;

public class L {
    public static boolean debug = true;

    private static final String TAG = "AUTO_LAYOUT";

    public static void e(String text) {
        if (debug) {
            Log.e(TAG, text);
        }
    }
}
