/*
 * An Activity built to appear over the lock screen. Its window flags dismiss the keyguard, show it
 * while locked, turn the screen on and keep it on. When a new intent reaches it while the screen
 * is off, a brief wake lock switches the screen on.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.WindowManager;

import com.lorritra.mobilephone.syngenta.R;

public class PopActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flags are added before setContentView so they apply from the first frame this window
        // shows.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
        setContentView(R.layout.activity_pop);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        if (!powerManager.isScreenOn()){
            // ACQUIRE_CAUSES_WAKEUP turns the screen on at the moment of acquire, so the lock can
            // be released at once; the window's keep-screen-on flag then holds it on.
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.SCREEN_BRIGHT_WAKE_LOCK,"bright");
            wakeLock.acquire();
            wakeLock.release();
        }
    }

}
