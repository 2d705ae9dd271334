package com.lorritra.mobilephone.syngenta;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lorritra.mobilephone.syngenta.database.beans.User;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.view.activity.LoginActivity;
import com.lorritra.mobilephone.syngenta.view.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import replacementserver.ReplacementServer;

/**
 * Shared test helper: a fresh replacement server per test, waiting on the main looper, and a login
 * through the login screen.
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

	/** Waits until no request is queued or running on MyApp's executor and the main looper is idle. */
	public static boolean settle() {
		return waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ThreadPoolExecutor pool = (ThreadPoolExecutor) MyApp.getExecutorInstance();
				return pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
						&& shadowOf(Looper.getMainLooper()).isIdle();
			}
		}, 15000);
	}

	/**
	 * Logs in as a user does: LoginActivity with the storage and phone permissions granted, name and
	 * password typed, the login button clicked. Returns the user the screen keeps once it starts
	 * MainActivity (that intent is taken); fails with the toast shown otherwise.
	 */
	public static User login(String username, String password) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// the screen's first request shares its handler with the login request: let it answer first
		settle();
		((EditText) login.findViewById(R.id.etUserName)).setText(username);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		ShadowToast.reset();
		login.findViewById(R.id.btnLogin).performClick();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return login.isFinishing() || ShadowToast.getLatestToast() != null;
			}
		}, 10000);
		Intent main = shadowOf(app).getNextStartedActivity();
		if (!login.isFinishing() || main == null || !main.getComponent().getClassName().equals(MainActivity.class.getName())) {
			throw new AssertionError("login failed: " + ShadowToast.getTextOfLatestToast());
		}
		return MyApp.getmUser();
	}
}
