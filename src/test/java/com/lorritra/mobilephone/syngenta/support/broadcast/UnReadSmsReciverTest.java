package com.lorritra.mobilephone.syngenta.support.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The unread-message broadcast reaches the receiver the manifest registers, and every screen
 * registered as a monitor gets the header icon to show.
 */
@RunWith(RobolectricTestRunner.class)
public class UnReadSmsReciverTest {

	@Test
	public void broadcastSwitchesTheHeaderIcon() {
		Application app = RuntimeEnvironment.getApplication();
		final List<Integer> shown = new ArrayList<Integer>();
		UnReadSmsReciver.UnReadSmsMonitor monitor = new UnReadSmsReciver.UnReadSmsMonitor() {
			@Override
			public void changeImg(int drawable) {
				shown.add(drawable);
			}
		};
		UnReadSmsReciver.monitorList.add(monitor);
		try {
			app.sendBroadcast(new Intent(UnReadSmsReciver.ACTION).setPackage(app.getPackageName())
					.putExtra(UnReadSmsReciver.EXTRA_MSG_COUNT, "2"));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(R.drawable.header_msg_unread, MyApp.getDrawable());
			app.sendBroadcast(new Intent(UnReadSmsReciver.ACTION).setPackage(app.getPackageName())
					.putExtra(UnReadSmsReciver.EXTRA_MSG_COUNT, "0"));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Arrays.asList(R.drawable.header_msg_unread, R.drawable.header_msg_read), shown);
			assertEquals("0", MyApp.shared.getValueByKey("msgCount"));
		} finally {
			UnReadSmsReciver.monitorList.remove(monitor);
		}
	}
}
