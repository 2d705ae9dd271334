package com.lorritra.mobilephone.syngenta;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorritra.library.utility.CommonHelper;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.mobilephone.syngenta.database.beans.User;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.runnable.BaseRunnable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import replacementserver.ReplacementServer;

/**
 * Shared test helper: a fresh replacement server per test, waiting on the main looper, and a real
 * login answer stored the way the login screen stores it.
 */
public class AppTestHelper {

	private static ReplacementServer server;

	/** A fresh server on a free port; MyApp.shared's linkAddr points at it. Call in @Before. */
	public static ReplacementServer startServer() {
		stopServer();
		server = ReplacementServer.start(0);
		MyApp.shared.saveValueByKey("linkAddr", server.baseUrl());
		return server;
	}

	/** Call in @After. */
	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Idles the main looper in a short sleep loop until the condition holds or the time is up. */
	public static boolean waitUntil(Callable<Boolean> condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return true;
				}
				if (System.currentTimeMillis() > end) {
					return false;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Posts loginHandler.ashx through the app's BaseRunnable and keeps the answer as the login
	 * screen's handler does: prefs, MyApp.setmUser. Fails unless the server answers 0.
	 */
	public static User login(String username, String password) {
		Context context = RuntimeEnvironment.getApplication();
		final Message[] answer = new Message[1];
		Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				answer[0] = Message.obtain(msg);
				return true;
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		params.put("Username", username);
		params.put("Password", password);
		params.put("IMEI_number", CommonHelper.getIMEI(context));
		BaseRunnable runnable = new BaseRunnable(context, handler);
		runnable.setTargetUrl("loginHandler.ashx");
		runnable.setParams(params);
		MyApp.getExecutorInstance().execute(runnable);
		if (!waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return answer[0] != null;
			}
		}, 10000)) {
			throw new AssertionError("no login answer");
		}
		if (answer[0].what != 0) {
			Object obj = answer[0].obj;
			throw new AssertionError("login failed: " + (obj instanceof String[] ? ((String[]) obj)[0] : obj));
		}
		String response = ((String[]) answer[0].obj)[1];
		JSONObject json = JSONHelper.getJSONObject(response);
		MyApp.shared.saveValueByKey("loginName", username);
		MyApp.shared.saveValueByKey("passWord", password);
		MyApp.shared.saveValueByKey("remember", "false");
		User user = new User(JSONHelper.getString(json, "id"), JSONHelper.getString(json, "realname"),
				JSONHelper.getString(json, "custname"), JSONHelper.getString(json, "phone"),
				JSONHelper.getString(json, "address"), JSONHelper.getString(json, "bankaccount"),
				JSONHelper.getString(json, "targetintegral"), JSONHelper.getString(json, "curintegral"),
				JSONHelper.getString(json, "custId"), JSONHelper.getString(json, "sbuName"),
				JSONHelper.getString(json, "bankname"), JSONHelper.getString(json, "usertype"),
				JSONHelper.getString(json, "idcard"), JSONHelper.getString(json, "blimg"),
				JSONHelper.getString(json, "synimg"), JSONHelper.getString(json, "ssimg"),
				JSONHelper.getString(json, "pname"), JSONHelper.getString(json, "cityname"),
				JSONHelper.getString(json, "regionname"), JSONHelper.getString(json, "isedit"));
		user.setShowIntegralDetails("1".equals(JSONHelper.getString(json, "IsShow")));
		MyApp.setmUser(user);
		MyApp.shared.saveValueByKey("userName", JSONHelper.getString(json, "username"));
		MyApp.shared.saveValueByKey("isUpdate", JSONHelper.getString(json, "proUpdateStatus"));
		MyApp.shared.saveValueByKey("IsSign", JSONHelper.getString(json, "IsSign"));
		MyApp.shared.saveValueByKey("SignIntegral", JSONHelper.getString(json, "SignIntegral"));
		MyApp.shared.saveValueByKey("SignType", JSONHelper.getString(json, "SignType"));
		MyApp.shared.saveValueByKey("IconList", JSONHelper.getString(json, "iconlist"));
		return user;
	}
}
