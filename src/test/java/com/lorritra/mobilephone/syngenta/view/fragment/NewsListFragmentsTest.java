/*
 * Tests the news list fragments against the server. showList hosts a fragment with no arguments
 * under android.R.id.content of a bare FragmentActivity, then waits up to 10 s for its adapter to
 * hold the expected row count. rowText builds a row through the adapter, and clickRow taps a row
 * and returns the intent the host activity started. The three helpers are public and static and
 * take the list and ids as arguments. Every test logs in before showing a list, and the
 * read-marking test also calls the server directly.
 */
package com.lorritra.mobilephone.syngenta.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritra.library.utility.CloudHelper;
import com.lorritra.mobilephone.syngenta.AppTestHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.ProductInfo;
import com.lorritra.mobilephone.syngenta.view.activity.ProductInfoDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import replacementserver.ReplacementServer;

/** The news lists (getsysmsg.ashx) hosted as their screens host them, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class NewsListFragmentsTest {

	private ReplacementServer server;

	@Before
	public void setUp() {
		// startServer returns the server, kept for its baseUrl in the read-marking test.
		server = AppTestHelper.startServer();
	}

	@After
	public void tearDown() {
		AppTestHelper.stopServer();
	}

	/** Hosts the fragment as the pager of its screen does (no arguments) and waits for its rows. */
	public static ListView showList(Fragment fragment, int listId, final int rows) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		final ListView list = (ListView) fragment.getView().findViewById(listId);
		assertTrue(AppTestHelper.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waiting for an exact count rules out a list that is still empty or not yet
				// filled.
				return list.getAdapter() != null && list.getAdapter().getCount() == rows;
			}
		}, 10000));
		return list;
	}

	public static TextView rowText(ListView list, int position, int id) {
		// A null convertView inflates a fresh row, independent of layout or scrolling.
		View row = list.getAdapter().getView(position, null, list);
		return (TextView) row.findViewById(id);
	}

	public static Intent clickRow(ListView list, int position) {
		shadowOf(list).performItemClick(position);
		// The cast holds because the list was inflated inside the hosting Activity, which is its
		// context.
		return shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
	}

	private int color(View v, int colorRes) {
		return v.getResources().getColor(colorRes);
	}

	@Test
	public void productNewsListsTheRowsAndOpensTheMessagePage() {
		AppTestHelper.login("store01", "123456");
		ListView list = showList(new ProductInfoFragment(), R.id.lvProduct, 5);
		assertEquals("杀虫剂甲使用要点", rowText(list, 0, R.id.tvTitle).getText().toString());
		assertEquals("春季虫害防治的用量与时机。", rowText(list, 0, R.id.tvContent).getText().toString());
		// The publish date is filled in, at least two characters long.
		assertTrue(rowText(list, 0, R.id.tvPublishDate).getText().length() > 1);

		Intent intent = clickRow(list, 1);
		// Row 1 opens ProductInfoDetailsActivity for product id "2" with the "产品详情" title.
		assertEquals(ProductInfoDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("产品详情", intent.getStringExtra("title"));
		assertEquals("2", ((ProductInfo) intent.getSerializableExtra("productInfo")).getId());
	}

	@Test
	public void categoryTabsFilterTheLoadedRows() {
		AppTestHelper.login("store01", "123456");
		ProductInfoFragment fragment = new ProductInfoFragment();
		ListView list = showList(fragment, R.id.lvProduct, 5);
		View root = fragment.getView();
		TextView tvAll = (TextView) root.findViewById(R.id.tvAll);
		TextView tvKillGrass = (TextView) root.findViewById(R.id.tvKillGrass);

		// Tapping this category filters the five loaded rows down to one; it turns c_orange while
		// the all tab goes c_666666.
		tvKillGrass.performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("除草剂乙上市", rowText(list, 0, R.id.tvTitle).getText().toString());
		assertEquals(color(root, R.color.c_orange), tvKillGrass.getCurrentTextColor());
		assertEquals(color(root, R.color.c_666666), tvAll.getCurrentTextColor());
		// the row tapped is the filtered one
		assertEquals("2", ((ProductInfo) clickRow(list, 0).getSerializableExtra("productInfo")).getId());

		// The fertilizer tab likewise leaves one row.
		root.findViewById(R.id.tvFertilizer).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("叶面肥丁增产试验", rowText(list, 0, R.id.tvTitle).getText().toString());

		// The all tab restores all five rows and takes the orange colour.
		tvAll.performClick();
		assertEquals(5, list.getAdapter().getCount());
		assertEquals(color(root, R.color.c_orange), tvAll.getCurrentTextColor());
	}

	@Test
	public void companyAndCommonNewsListTheirOwnTypes() {
		AppTestHelper.login("store01", "123456");
		// Each type lists its own rows: 1 company row, 2 common, 2 stories.
		ListView business = showList(new BusinessInfoFragment(), R.id.lvBusiness, 1);
		assertEquals("春季积分活动开始", rowText(business, 0, R.id.tvTitle).getText().toString());
		Intent intent = clickRow(business, 0);
		assertEquals("公司介绍", intent.getStringExtra("title"));
		assertEquals("6", ((ProductInfo) intent.getSerializableExtra("productInfo")).getId());

		ListView common = showList(new CommonInfoFragment(), R.id.lvCommon, 2);
		assertEquals("农药安全储存常识", rowText(common, 0, R.id.tvTitle).getText().toString());
		assertEquals("10", ((ProductInfo) clickRow(common, 0).getSerializableExtra("productInfo")).getId());

		ListView stories = showList(new ActivityInfoFragment(), R.id.lvActivity, 2);
		assertEquals("丰收农资店的故事", rowText(stories, 0, R.id.tvTitle).getText().toString());
	}

	@Test
	public void readMessagesHaveGreyTitlesAndUnreadOnesBlack() {
		AppTestHelper.login("store01", "123456");
		// The message page (a WebView page, not served here) marks a message read for its reader; the
		// server's detail answer does the same when it is told the reader.
		Map<String, String> read = new HashMap<String, String>();
		// Posting MsgId "2" and Username "store01" to getsysmsgdetail.ashx marks message 2 read
		// for store01 before the list loads.
		read.put("MsgId", "2");
		read.put("Username", "store01");
		CloudHelper.getStringDataOfCloudByPostMap(server.baseUrl() + "getsysmsgdetail.ashx", read, "UTF-8");

		ListView list = showList(new ProductInfoFragment(), R.id.lvProduct, 5);
		// Row 0 is unread and black; row 1, message 2, is read and c_aaaaaa.
		assertEquals(color(list, R.color.c_black), rowText(list, 0, R.id.tvTitle).getCurrentTextColor());
		assertEquals(color(list, R.color.c_aaaaaa), rowText(list, 1, R.id.tvTitle).getCurrentTextColor());
	}

	@Test
	public void aCategoryTappedBeforeTheRowsArriveFiltersThemWhenTheyDo() {
		AppTestHelper.login("store01", "123456");
		ProductInfoFragment fragment = new ProductInfoFragment();
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		// Tapped before the rows arrive; the wait for exactly one row shows that the chosen
		// category is applied once the data lands.
		fragment.getView().findViewById(R.id.tvKillGrass).performClick();
		final ListView list = (ListView) fragment.getView().findViewById(R.id.lvProduct);
		assertTrue(AppTestHelper.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		}, 10000));
		assertEquals("除草剂乙上市", rowText(list, 0, R.id.tvTitle).getText().toString());
	}
}
