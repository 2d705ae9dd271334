/*
 * Each test logs in as a store or salesman user, shows a news-list fragment through
 * NewsListFragmentsTest, clicks its first row and builds ProductInfoDetailsActivity from the
 * intent that click produced, so the page starts with the same extras the list sends. The server
 * is started before and stopped after every test. Which list and which user opened the page decide
 * what the header icon does: it opens the message center, opens a share menu, or is hidden.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorritra.mobilephone.syngenta.AppTestHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.view.fragment.ActivityInfoFragment;
import com.lorritra.mobilephone.syngenta.view.fragment.BusinessInfoFragment;
import com.lorritra.mobilephone.syngenta.view.fragment.NewsListFragmentsTest;
import com.lorritra.mobilephone.syngenta.view.fragment.ProductInfoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import replacementserver.ReplacementServer;

/** The message page, opened from the news lists as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class ProductInfoDetailsActivityTest {

	/**
	 * Handle from AppTestHelper.startServer; its baseUrl is the prefix of the message URL the page
	 * is expected to load.
	 */
	private ReplacementServer server;

	@Before
	public void setUp() {
		server = AppTestHelper.startServer();
	}

	@After
	public void tearDown() {
		AppTestHelper.stopServer();
	}

	/**
	 * Runs the activity through setup with the list's intent and returns it; the URL and the title
	 * are checked straight after, so the page must have set both by the end of setup.
	 */
	private ProductInfoDetailsActivity open(Intent fromList) {
		return Robolectric.buildActivity(ProductInfoDetailsActivity.class, fromList).setup().get();
	}

	@Test
	public void messagePageLoadsTheMessageUrlAndBackClosesIt() {
		AppTestHelper.login("store01", "123456");
		ProductInfoDetailsActivity page = open(NewsListFragmentsTest.clickRow(
				NewsListFragmentsTest.showList(new ProductInfoFragment(), R.id.lvProduct, 5), 0));

		WebView wvCommon = (WebView) page.findViewById(R.id.wvCommon);
		// Row 0 of the product list gives MsgId=1, and the logged-in user name store01 and
		// usertype 0 are appended to the query.
		assertEquals(server.baseUrl() + "retailssysmsgdetail.aspx?MsgId=1&Username=store01&usertype=0",
				shadowOf(wvCommon).getLastLoadedUrl());
		assertEquals("产品详情", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());

		// a store user's header icon opens the message center
		page.findViewById(R.id.ivMore).performClick();
		assertEquals(MessageCenterActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// Back is sent straight to onKeyDown, so the activity's own key handling is what must
		// finish it.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}

	@Test
	public void storyShareMenuReportsThatTheMessagingAppIsMissing() {
		AppTestHelper.login("store01", "123456");
		ProductInfoDetailsActivity page = open(NewsListFragmentsTest.clickRow(
				NewsListFragmentsTest.showList(new ActivityInfoFragment(), R.id.lvActivity, 2), 0));
		assertEquals("故事详情", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());

		page.findViewById(R.id.ivMore).performClick();
		// The menu is a PopupWindow rather than a dialog, so it is found through the application
		// shadow's latest popup.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.tvWXFriend).performClick();
		// Tapping the share target closes the menu first; no messaging client is installed under
		// Robolectric, so the page reports that in a toast.
		assertFalse(menu.isShowing());
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void salesmanHasNoHeaderIconOnCompanyNews() {
		AppTestHelper.login("saler01", "123456");
		ProductInfoDetailsActivity page = open(NewsListFragmentsTest.clickRow(
				NewsListFragmentsTest.showList(new BusinessInfoFragment(), R.id.lvBusiness, 2), 0));
		// The icon is INVISIBLE rather than GONE, so it still takes its place in the header.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.ivMore).getVisibility());
	}
}
