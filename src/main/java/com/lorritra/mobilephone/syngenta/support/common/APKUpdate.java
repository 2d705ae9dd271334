/*
 * Checks for a newer app build. A BaseRunnable on the shared pool requests the version endpoint
 * and reports back through a Handler. A reply with what == 0 is parsed as JSON, and its
 * versionCode is compared with the installed one. A higher value opens a dialog that sends the
 * download URL to an external viewer. Otherwise a toast appears, and only when showLatest is true.
 */
package com.lorritra.mobilephone.syngenta.support.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorritra.library.application.MyDialog;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.runnable.BaseRunnable;

/**
 * 版本检查：向 getapkversion.ashx 查询最新版本，比本机新时提示下载安装包。
 * showLatest 为 false 时，已是最新版本或查询失败都不提示。
 */
public class APKUpdate {

	public static void checkAPKVersion(final Context context, final boolean showLatest) {
		// The Handler binds to the calling thread's Looper, so this must be called from a thread
		// that has one, normally the UI thread, which also shows the dialog.
		Handler handler = new Handler(new Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 0) {
					// A successful reply carries a String array whose second element is the JSON
					// body.
					JSONObject data = JSON.parseObject(((String[]) msg.obj)[1]);
					// An unparsable or empty body gives 0, which never beats the installed
					// version, so no update is offered.
					int versionCode = data == null ? 0 : data.getIntValue("versionCode");
					if (versionCode > getVersionCode(context)) {
						showUpdateDialog(context, data.getString("versionName"), data.getString("url"));
					} else if (showLatest) {
						MyDialog.showToast(context, "已是最新版本");
					}
				} else if (showLatest) {
					// Error replies may carry either a String array, of which the first element is
					// shown, or a plain String.
					MyDialog.showToast(context, msg.obj instanceof String[] ? ((String[]) msg.obj)[0] : (String) msg.obj);
				}
				// Returning false lets the Handler's own handleMessage run afterwards as well.
				return false;
			}
		});
		BaseRunnable runnable = new BaseRunnable(context, handler);
		runnable.setTargetUrl("getapkversion.ashx");
		MyApp.getExecutorInstance().execute(runnable);
	}

	private static int getVersionCode(Context context) {
		try {
			// If the package is not found, 0 is returned, so any server versionCode of 1 or more
			// would count as newer.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	private static void showUpdateDialog(final Context context, String versionName, final String url) {
		new AlertDialog.Builder(context)
				.setTitle("版本更新")
				.setMessage("发现新版本 " + versionName + "，是否下载更新？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the URL with ACTION_VIEW, which hands the download to another app
						// such as a browser.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
