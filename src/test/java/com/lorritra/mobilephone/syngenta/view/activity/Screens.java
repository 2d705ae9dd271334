package com.lorritra.mobilephone.syngenta.view.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lorritra.mobilephone.syngenta.AppTestHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Shared steps of the start/login/main tests: permissions, starting screens, waiting for a started
 * screen or a toast.
 */
final class Screens {

	private Screens() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** What a user allows when the screens ask. */
	static void grantAll() {
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app(), cls));
	}

	static void waitFor(Callable<Boolean> condition) {
		assertTrue(AppTestHelper.waitUntil(condition, 15000));
	}

	/** The next screen the app starts, which must be cls; the clock runs on for delayed posts. */
	static Intent started(final Class<?> cls) {
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				found[0] = shadowOf(app()).getNextStartedActivity();
				return found[0] != null;
			}
		});
		assertTrue(found[0].getComponent().getClassName(), found[0].getComponent().getClassName().equals(cls.getName()));
		return found[0];
	}

	static void toast(final String text) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	static void settle() {
		assertTrue(AppTestHelper.settle());
	}

	/** Logs in through LoginActivity and opens the main screen it starts, catalogue download done. */
	static MainActivity main(String user) {
		AppTestHelper.login(user, "123456");
		MainActivity main = start(MainActivity.class);
		settle();
		return main;
	}
}
