/*
 * Drives the message center screen under Robolectric against a test server that is started before
 * and stopped after each test. One test logs in, builds the activity, waits until its list holds
 * two rows and reads them through the adapter. The other sets a user name the server rejects and
 * expects the server's answer as a toast.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import static com.lorritra.mobilephone.syngenta.view.activity.ScreenDriver.toast;
import static com.lorritra.mobilephone.syngenta.view.activity.ScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritra.mobilephone.syngenta.AppTestHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The message center against the replacement server: the user's notices, newest first, and a
 * refusal of the server shown as a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

	@Before
	public void setUp() {
		// The server must be up before any login or screen load, because every test here talks to
		// it.
		AppTestHelper.startServer();
	}

	@After
	public void tearDown() {
		AppTestHelper.stopServer();
	}

	@Test
	public void listsTheUsersNoticesNewestFirst() {
		AppTestHelper.login("store01", "123456");
		// setup() takes the activity through create, start and resume, so the screen is live when
		// the list is read.
		MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		assertEquals("消息", ScreenDriver.text(activity, R.id.tvTitle));
		final ListView lvMessage = (ListView) activity.findViewById(R.id.lvMessage);
		// The list fills only after the server answers, so rows are read once the adapter reports
		// both notices.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lvMessage.getAdapter().getCount() == 2;
			}
		});
		// getView with a null convertView inflates a fresh row for position 0, the newest notice,
		// so its text views can be read without a layout pass.
		View row = lvMessage.getAdapter().getView(0, null, lvMessage);
		assertEquals("积分通知", ((TextView) row.findViewById(R.id.tvType)).getText().toString());
		assertEquals("兑换已发货", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("您兑换的保温水杯已发货。", ((TextView) row.findViewById(R.id.tvOutline)).getText().toString());
		String date = ((TextView) row.findViewById(R.id.tvPublishDate)).getText().toString();
		// Only the tab character at the end of the date text is pinned; the date itself is not
		// compared.
		assertEquals("\t", date.substring(date.length() - 1));
		row = lvMessage.getAdapter().getView(1, null, lvMessage);
		assertEquals("欢迎使用", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void showsTheServersRefusal() {
		// There is no login here: the stored user name is set directly to one the server does not
		// know, and the refusal must reach the screen as a toast.
		MyApp.shared.saveValueByKey("userName", "nobody");
		Robolectric.buildActivity(MessageCenterActivity.class).setup();
		toast("用户不存在");
	}
}
