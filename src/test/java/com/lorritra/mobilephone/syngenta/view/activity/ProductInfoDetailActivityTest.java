/*
 * Opens the message detail screen under Robolectric against the test server, either with the
 * extras of a tapped news-list row or with a hand-built ProductInfo. The screen is built from an
 * explicit intent carrying those extras. Each test waits up to 10000 for the answer to show, as
 * filled text or as a toast, and then checks the labels.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.lorritra.mobilephone.syngenta.AppTestHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.ProductInfo;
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

import java.util.concurrent.Callable;

/** The message detail screen (getsysmsgdetail.ashx), given a row of the news list. */
@RunWith(RobolectricTestRunner.class)
public class ProductInfoDetailActivityTest {

	@Before
	public void setUp() {
		AppTestHelper.startServer();
	}

	@After
	public void tearDown() {
		AppTestHelper.stopServer();
	}

	private ProductInfoDetailActivity open(Intent extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductInfoDetailActivity.class);
		// Only the extras are copied, so the screen sees exactly what the row tap put there,
		// whatever component that intent named.
		intent.putExtras(extras);
		return Robolectric.buildActivity(ProductInfoDetailActivity.class, intent).setup().get();
	}

	private static String text(ProductInfoDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheMessageOfTheRow() {
		AppTestHelper.login("store01", "123456");
		// The product list is shown with its five rows and row 0 is tapped; the extras of the
		// intent it started open the detail.
		final ProductInfoDetailActivity detail = open(NewsListFragmentsTest.clickRow(
				NewsListFragmentsTest.showList(new ProductInfoFragment(), R.id.lvProduct, 5), 0));
		assertTrue(AppTestHelper.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The theme label stays empty until the detail arrives, so its first text marks
				// the load.
				return text(detail, R.id.tvTheme).length() > 0;
			}
		}, 10000));
		assertEquals("产品动态", text(detail, R.id.tvTitle));
		assertEquals("杀虫剂甲使用要点", text(detail, R.id.tvTheme));
		assertEquals("每亩用量30毫升，兑水喷雾，虫害初发期施药效果最好。", text(detail, R.id.tvContent));
		assertTrue(text(detail, R.id.tvDatetime).length() > 0);
	}

	@Test
	public void anErrorAnswerIsShownAsAToast() {
		AppTestHelper.login("store01", "123456");
		Intent extras = new Intent();
		// Id 999 is unknown to the server, which answers with an error shown as a toast, and the
		// theme label stays empty.
		extras.putExtra("productInfo", new ProductInfo("999", "", "", "", "", "1", "1", "0"));
		final ProductInfoDetailActivity detail = open(extras);
		assertTrue(AppTestHelper.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		}, 10000));
		assertEquals("消息不存在", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(detail, R.id.tvTheme));
	}
}
