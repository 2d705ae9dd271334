/*
 * Reports the active network state as one of three codes, not as a boolean.
 */
package com.lorritra.library.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {
	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_NOT_CONNECTED = 1;
	public static final int NETWORK_AVAILABLE = 2;

	/**
	 * 0 没有网络，1 有网络但未连接，2 网络可用
	 */
	public static int isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return NETWORK_NONE;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network is reported the same as a missing service, as 0. A network that exists
		// but is not connected gives 1.
		if (info == null) {
			return NETWORK_NONE;
		}
		return info.isConnected() ? NETWORK_AVAILABLE : NETWORK_NOT_CONNECTED;
	}
}
