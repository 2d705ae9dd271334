/*
 * Shows a toast on each broadcast it receives: it asks ConnectivityManager for the active network
 * and picks the connected or disconnected string resource depending on whether one exists.
 */
package com.lorritra.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorritra.library.R;
import com.lorritra.library.application.MyDialog;

/**
 * 网络变化广播接收器
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mActiveNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // Any non-null active network counts as connected; null means there is no default network.
        if (mActiveNetworkInfo != null) {
            MyDialog.showToast(context, context.getResources().getString(R.string.network_connected));
        } else {
            MyDialog.showToast(context, context.getResources().getString(R.string.network_disconnect));
        }
    }
}
