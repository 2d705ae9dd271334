/*
 * Every test starts the server and logs in store01 first, then either builds a screen directly
 * through Robolectric or drives it from the main screen with ScreenDriver. It reads shown text
 * with ScreenDriver.text and polls asynchronous loads with waitFor. Expected values come from the
 * server's fixture data, so changing that data changes these assertions. The web-page checks share
 * loadedUrl, and the header test sends the same broadcast action and extra to all three screens.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import static com.lorritra.mobilephone.syngenta.view.activity.ScreenDriver.text;
import static com.lorritra.mobilephone.syngenta.view.activity.ScreenDriver.toast;
import static com.lorritra.mobilephone.syngenta.view.activity.ScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritra.mobilephone.syngenta.AppTestHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.broadcast.UnReadSmsReciver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.DecimalFormat;
import java.util.concurrent.Callable;

import replacementserver.ReplacementServer;

/**
 * The profile pages against the replacement server: my data with the bank account masked, my goal,
 * my exchange orders, the pages each web screen loads, and the unread-message icon of the headers.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePagesTest {
	private ReplacementServer server;

	@Before
	public void setUp() {
		server = AppTestHelper.startServer();
		AppTestHelper.login("store01", "123456");
	}

	@After
	public void tearDown() {
		AppTestHelper.stopServer();
	}

	@Test
	public void mineInfoShowsTheUserWithTheBankAccountMasked() {
		Activity activity = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
		assertEquals("张明", text(activity, R.id.tvUserName));
		assertEquals("丰收农资店", text(activity, R.id.tvShopName));
		assertEquals("13800000001", text(activity, R.id.tvPhone));
		assertEquals("华东事业部", text(activity, R.id.tvArea));
		// The card shows twelve asterisks followed by the last four digits.
		assertEquals("************0001", text(activity, R.id.tvBankCard));
		assertEquals("农业银行", text(activity, R.id.tvBank));
	}

	@Test
	public void myGoalShowsTheYearlyTargetAndProgress() {
		// The points query is opened first, and the yearly points are then read from MyApp's user;
		// this is the value the goal screen is expected to show.
		ScreenDriver.tap(ScreenDriver.main("store01"), R.id.tvIntegralQuery, IntegralQueryActivity.class);
		int points = Integer.parseInt(MyApp.getmUser().getCuryearinte());
		Activity activity = Robolectric.buildActivity(MyGoalActivity.class).setup().get();
		assertEquals("我的目标", text(activity, R.id.tvTitle));
		assertEquals("5,000", text(activity, R.id.tvMyTarget));
		// Expected texts are derived from the same points: with 1234 points the integral reads
		// "1,234" and the gap reads 5000 - 1234 = 3766.
		assertEquals(new DecimalFormat("###,###").format(points), text(activity, R.id.tvMyIntegral));
		assertEquals("距离目标还差" + (5000 - points) + "分", text(activity, R.id.tvLeftIntegral));
	}

	@Test
	public void integralExchangeListsTheOrdersWithTheirLines() {
		Activity activity = Robolectric.buildActivity(IntegralExchangeActivity.class).setup().get();
		final ExpandableListView elv = (ExpandableListView) activity.findViewById(R.id.elvOrder);
		final ExpandableListAdapter adapter = elv.getExpandableListAdapter();
		// Orders arrive asynchronously, so the test polls until the adapter reports both groups.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return adapter.getGroupCount() == 2;
			}
		});
		// Both groups are already expanded without any tap.
		assertTrue(elv.isGroupExpanded(0) && elv.isGroupExpanded(1));
		View order = adapter.getGroupView(0, true, null, elv);
		assertEquals("O0002", ((TextView) order.findViewById(R.id.tvOrder)).getText().toString());
		assertEquals("已完成", ((TextView) order.findViewById(R.id.tvStatus)).getText().toString());
		assertEquals(2, adapter.getChildrenCount(0));
		View line = adapter.getChildView(0, 0, false, null, elv);
		assertEquals("农用喷雾器", ((TextView) line.findViewById(R.id.tvProduct)).getText().toString());
		assertEquals("800", ((TextView) line.findViewById(R.id.tvIntegral)).getText().toString());

		// With this stored user name, the next order request is for an unknown user, and the
		// screen shows the server's message as a toast.
		MyApp.shared.saveValueByKey("userName", "nobody");
		Robolectric.buildActivity(IntegralExchangeActivity.class).setup();
		toast("用户不存在");
	}

	@Test
	public void webPagesLoadTheirUrls() {
		// Help and pay query load fixed hosts that do not depend on the server, while the message
		// page uses the server's base URL with the user name appended.
		assertEquals("http://service.example/Api/help.html", loadedUrl(HelpActivity.class, null, R.id.wvResult));
		assertEquals("http://portal.example/Api/reportscore.aspx?userName=store01",
				loadedUrl(PayQueryActivity.class, null, R.id.wvResult));
		assertEquals(server.baseUrl() + "retailsquestion.aspx?Username=store01",
				loadedUrl(MineMessageActivity.class, null, R.id.wvCommon));

		String page = server.baseUrl() + "notice.html";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetIconWebViewActivity.class)
				.putExtra("url", page).putExtra("title", "活动");
		assertEquals(page, loadedUrl(NetIconWebViewActivity.class, intent, R.id.wvCommon));
		// The javascript: URL is not loaded at all, so the WebView's last loaded URL stays null.
		intent.putExtra("url", "javascript:alert(1)");
		assertNull(loadedUrl(NetIconWebViewActivity.class, intent, R.id.wvCommon));
		// A fresh build with the same intent checks that the title comes from the extra and that
		// the close icon finishes the screen.
		Activity activity = Robolectric.buildActivity(NetIconWebViewActivity.class, intent).setup().get();
		assertEquals("活动", text(activity, R.id.tvTitle));
		activity.findViewById(R.id.ivClose).performClick();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Builds the screen with the given intent, which may be null, and returns the URL its WebView
	 * last loaded, or null if nothing was loaded.
	 */
	private String loadedUrl(Class<? extends Activity> cls, Intent intent, int webView) {
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		return shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
	}

	@Test
	public void headerIconFollowsTheUnreadBroadcast() {
		ScreenDriver.tap(ScreenDriver.main("store01"), R.id.tvIntegralQuery, IntegralQueryActivity.class);
		Application app = RuntimeEnvironment.getApplication();
		for (Class<? extends Activity> cls : new Class[] { HelpActivity.class, PayQueryActivity.class,
				IntegralQueryActivity.class }) {
			// Each screen has its own controller, so it can be paused and destroyed before the
			// next screen is built.
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls).setup();
			ImageView ivMore = (ImageView) screen.get().findViewById(R.id.ivMore);
			assertEquals(R.drawable.header_msg_read, shadowOf(ivMore.getDrawable()).getCreatedFromResId());
			// The broadcast is limited to the app's own package, and the count travels as a
			// string.
			app.sendBroadcast(new Intent(UnReadSmsReciver.ACTION).setPackage(app.getPackageName())
					.putExtra(UnReadSmsReciver.EXTRA_MSG_COUNT, "2"));
			// Delivery is queued on the main looper; idling it runs the receiver before the icon
			// is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(cls.getSimpleName(), R.drawable.header_msg_unread,
					shadowOf(ivMore.getDrawable()).getCreatedFromResId());
			// Once the screen is paused, a count of "0" must leave the unread icon in place.
			screen.pause();
			app.sendBroadcast(new Intent(UnReadSmsReciver.ACTION).setPackage(app.getPackageName())
					.putExtra(UnReadSmsReciver.EXTRA_MSG_COUNT, "0"));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(R.drawable.header_msg_unread, shadowOf(ivMore.getDrawable()).getCreatedFromResId());
			screen.destroy();
		}
	}
}
