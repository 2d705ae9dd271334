/*
 * Thin wrapper over one private SharedPreferences file that reads and writes only string values.
 */
package com.lorritra.mobilephone.syngenta.support.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 以 SharedPreferences 保存的键值（登录名、密码、链接地址、消息数等）；没有的键读出 ""。
 */
public class SharedStore {

	private static final String PREFS_NAME = "retail";

	private SharedPreferences mPreferences;

	public SharedStore(Context context) {
		mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getValueByKey(String key) {
		return mPreferences.getString(key, "");
	}

	public void saveValueByKey(String key, String value) {
		// commit writes synchronously, so the value is on disk when this returns, at the cost of
		// blocking the calling thread.
		mPreferences.edit().putString(key, value).commit();
	}
}
