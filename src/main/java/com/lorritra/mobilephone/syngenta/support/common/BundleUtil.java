/*
 * Fills a Bundle with preset string settings for two scan flows: the same keys each time, empty
 * bill, organ and warehouse ids, the logged-in user's name, and under "scan" the fully qualified
 * name of a scan class. Only the operate type, sub type, scan mode and scan class differ between
 * the two flows.
 */
package com.lorritra.mobilephone.syngenta.support.common;

import android.content.Context;
import android.os.Bundle;

import com.lorritra.mobilephone.syngenta.support.app.MyApp;

/**
 * 扫描参数设置
 */
public class BundleUtil {

	private Context mContext;
	private static BundleUtil mBundleUtil;

	private BundleUtil(Context context) {
		mContext = context;
	}

	/**
	 * Keeps the application context rather than the caller's context.
	 */
	public static BundleUtil getInstance(Context context) {
		if (mBundleUtil == null) {
			synchronized (BundleUtil.class) {
				if (mBundleUtil == null) {
					mBundleUtil = new BundleUtil(context.getApplicationContext());
				}
			}
		}
		return mBundleUtil;
	}

	public void jhmjhBundle(Bundle bundle) {
		bundle.putString("operate_type", "1");// 主类型
		bundle.putString("operate_sub_type", "28");// 子类型
		bundle.putString("scan_mode", "1");// 扫描模式
		bundle.putString("billNo", "");
		// Read at call time, so a bundle filled before the stored user name changes keeps the old
		// name.
		bundle.putString("userName", MyApp.shared.getValueByKey("userName"));
		bundle.putString("fromOrganId", "");
		bundle.putString("fromWarehouseId", "");
		bundle.putString("toOrganId", "");
		bundle.putString("toWarehouseId", "");
		bundle.putString("scan", "com.lorritra.mobilephone.syngenta.support.scan.IntegralScan");

	}

	public void securityBundle(Bundle bundle) {

		bundle.putString("operate_type", "2");
		bundle.putString("operate_sub_type", "201");
		bundle.putString("scan_mode", "0");
		bundle.putString("billNo", "");
		bundle.putString("userName", MyApp.shared.getValueByKey("userName"));
		bundle.putString("fromOrganId", "");
		bundle.putString("fromWarehouseId", "");
		bundle.putString("toOrganId", "");
		bundle.putString("toWarehouseId", "");
		bundle.putString("scan", "com.lorritra.mobilephone.syngenta.support.scan.SecurityScan");

	}

}
