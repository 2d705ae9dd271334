/*
 * Application subclass that holds process-wide state in static fields: the preference store, the
 * activity stack manager, a lazily created thread pool, the logged-in user and the device IMEI.
 * onCreate must run before any static helper that reads shared, because shared is only assigned
 * there. The helpers turn stored values into the unread-message icon, full request URLs and the
 * login query string.
 */
package com.lorritra.mobilephone.syngenta.support.app;

import android.app.Application;

import com.lorritra.library.utility.CommonHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.User;
import com.lorritra.mobilephone.syngenta.support.common.ScreenManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用入口：共享的键值存储、界面栈、线程池、当前登录用户，并初始化 ImageLoader。
 */
public class MyApp extends Application {

	/** 服务器地址，未设置 linkAddr 时使用 */
	private static final String DEFAULT_URL = "http://service.example/Api/";

	/**
	 * Null until onCreate has run; getDrawable, getFullUrl, getUserParams and getUserName all
	 * dereference it.
	 */
	public static SharedStore shared;
	public static ScreenManager screenManager = ScreenManager.getScreenManager();

	private static User mUser;
	private static ExecutorService mExecutorService;
	/**
	 * Starts as "" and is replaced with the device value in onCreate, so getUserParams called
	 * earlier sends an empty IMEI_number.
	 */
	private static String mIMEI = "";

	@Override
	public void onCreate() {
		super.onCreate();
		shared = new SharedStore(this);
		mIMEI = CommonHelper.getIMEI(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static User getmUser() {
		return mUser;
	}

	public static void setmUser(User user) {
		mUser = user;
	}

	/**
	 * A new pool of 10 threads replaces one that has been shut down, so callers can shut it down
	 * and still get a working executor later.
	 */
	public static synchronized ExecutorService getExecutorInstance() {
		if (mExecutorService == null || mExecutorService.isShutdown()) {
			mExecutorService = Executors.newFixedThreadPool(10);
		}
		return mExecutorService;
	}

	/**
	 * 标题栏右侧消息图标：有未读消息时显示未读图标
	 */
	public static int getDrawable() {
		// A missing key reads back as "" from SharedStore, which is treated the same as a count of
		// "0".
		String msgCount = shared.getValueByKey("msgCount");
		if (StringHelper.isNullOrEmpty(msgCount) || msgCount.equals("0")) {
			return R.drawable.header_msg_read;
		}
		return R.drawable.header_msg_unread;
	}

	public static String getFullUrl(String relativeUrl) {
		String base = shared.getValueByKey("linkAddr");
		if (StringHelper.isNullOrEmpty(base)) {
			base = DEFAULT_URL;
		}
		// Plain concatenation with no separator added, so the stored base must end with a slash: a
		// base ending in "Api/" plus "getapkversion.ashx" gives ".../Api/getapkversion.ashx".
		return base + relativeUrl;
	}

	public static String getUserParams() {
		// For example, user "u1" with password "p" yields "Username=u1&Password=p&IMEI_number="
		// followed by the IMEI. The values are inserted without URL encoding.
		return String.format("Username=%s&Password=%s&IMEI_number=%s", shared.getValueByKey("userName"),
				shared.getValueByKey("passWord"), mIMEI);
	}

	public static String getUserName() {
		return shared.getValueByKey("userName");
	}

	public static boolean canShowIntegralDetails() {
		// False when nobody is logged in, so callers do not need their own null check on the user.
		return mUser != null && mUser.isShowIntegralDetails();
	}
}
