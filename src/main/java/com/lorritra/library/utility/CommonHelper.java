/*
 * Device helpers: a device id with fallbacks, the external storage root or an empty string, and
 * the caller's class and method names read from an exception created at the call site.
 */
package com.lorritra.library.utility;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class CommonHelper {
	// 取不到设备号时用的号码
	private static final String DEFAULT_IMEI = "000000000000000";

	/**
	 * 设备号；无权限或无号码时用 ANDROID_ID，再没有就用固定号码
	 */
	public static String getIMEI(Context ctx) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			imei = null;
		}
		// A whitespace-only id counts as empty here.
		if (StringHelper.isEmpty(imei)) {
			imei = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (StringHelper.isEmpty(imei)) {
			imei = DEFAULT_IMEI;
		}
		return imei;
	}

	/**
	 * SD卡根目录，没有SD卡时返回""
	 */
	public static String getExternalStoragePath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return "";
	}

	/** 调用处的类名（传入调用处新建的异常） */
	public static String getCName(Exception e) {
		StackTraceElement[] trace = e.getStackTrace();
		// Element 0 is the frame that created the exception, which is the caller when it passes
		// new Exception(). An empty trace gives "".
		return trace.length > 0 ? trace[0].getClassName() : "";
	}

	/** 调用处的方法名 */
	public static String getMName(Exception e) {
		StackTraceElement[] trace = e.getStackTrace();
		return trace.length > 0 ? trace[0].getMethodName() : "";
	}
}
