/*
 * Tests MainActivity after a real login: which block each user type sees, the icons from the login
 * answer, the news and story badges, and the product catalogue download with its isUpdate flag.
 * setUp starts the server and grants permissions through ScreenDriver. Some tests make the
 * catalogue download fail by pointing linkAddr at an address with nothing listening, or by
 * removing the active network. They then log in again and read isUpdate, which shows whether the
 * server was told the catalogue is current.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.activity.CaptureActivity;
import com.lorritra.mobilephone.syngenta.AppTestHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.dao.ProductDao;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The main screen after a real login: the block of each user type, the icons of the login answer,
 * the badges and the product catalogue download.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		AppTestHelper.startServer();
		ScreenDriver.grantAll();
	}

	@After
	public void tearDown() {
		AppTestHelper.stopServer();
	}

	/**
	 * Visibility of the view with that id, compared against the View constants.
	 */
	private static int shown(MainActivity main, int id) {
		return main.findViewById(id).getVisibility();
	}

	@Test
	public void aCatalogueDownloadThatFailsIsNotTakenAsDone() {
		AppTestHelper.login("store01", "123456");
		// the server cannot be reached when the catalogue is asked for
		MyApp.shared.saveValueByKey("linkAddr", "http://127.0.0.1:1/Api/");
		MainActivity main = ScreenDriver.start(MainActivity.class);
		ScreenDriver.toast(main.getString(R.string.toast_network_exception));
		ScreenDriver.settle();
		// A failed download must leave isUpdate at "0".
		assertEquals("0", MyApp.shared.getValueByKey("isUpdate"));
	}

	@Test
	public void storeUserGetsTheStoreBlockIconsAndTheCatalogue() {
		MainActivity main = ScreenDriver.main("store01");
		// A store user sees the dealer block and neither the salesman block nor the register-user
		// block.
		assertEquals(View.VISIBLE, shown(main, R.id.layout_dealer));
		assertEquals(View.GONE, shown(main, R.id.layout_salesman));
		assertEquals(View.GONE, shown(main, R.id.layoutMine_register));

		// the catalogue went into the local table and the server was told
		assertEquals(5, ProductDao.getInstance(main).getAll().size());
		// A fresh login stores the server's isUpdate flag, which is now "1" because the download
		// was reported.
		AppTestHelper.login("store01", "123456");
		assertEquals("1", MyApp.shared.getValueByKey("isUpdate"));

		// tv2 carries an icon from the login answer, titled 活动公告; tapping it opens a web view on
		// the local server with that title.
		TextView tv2 = (TextView) main.findViewById(R.id.tv2);
		assertEquals(View.VISIBLE, tv2.getVisibility());
		assertEquals("活动公告", tv2.getText().toString());
		tv2.performClick();
		Intent web = ScreenDriver.started(NetIconWebViewActivity.class);
		assertEquals("活动公告", web.getStringExtra("title"));
		assertTrue(web.getStringExtra("url").startsWith("http://127.0.0.1:"));

		// The scan tile starts CaptureActivity with IntegralScan as the handler class and sub type
		// "28"; the security query starts it with "201".
		main.findViewById(R.id.tvScanUpload).performClick();
		Intent scan = ScreenDriver.started(CaptureActivity.class);
		assertEquals("28", scan.getStringExtra("operate_sub_type"));
		assertEquals("com.lorritra.mobilephone.syngenta.support.scan.IntegralScan", scan.getStringExtra("scan"));
		main.findViewById(R.id.tvSecurityQuery).performClick();
		assertEquals("201", ScreenDriver.started(CaptureActivity.class).getStringExtra("operate_sub_type"));
	}

	@Test
	public void salesmanAndStaffGetTheirOwnBlocks() {
		MainActivity main = ScreenDriver.main("saler01");
		assertEquals(View.GONE, shown(main, R.id.layout_dealer));
		assertEquals(View.VISIBLE, shown(main, R.id.layout_salesman));
		assertEquals(View.VISIBLE, shown(main, R.id.tv1));
		main.findViewById(R.id.tv_report_salesman).performClick();
		ScreenDriver.started(ReportListActivity.class);
		main.findViewById(R.id.tvMine_salesman).performClick();
		ScreenDriver.started(PersonInfoSalesmanActivity.class);

		// A second login, as staff, rebuilds the main screen, with the register-user block shown
		// and tv1 hidden.
		main = ScreenDriver.main("staff01");
		assertEquals(View.GONE, shown(main, R.id.layout_salesman));
		assertEquals(View.VISIBLE, shown(main, R.id.layoutMine_register));
		assertEquals(View.GONE, shown(main, R.id.tv1));
		main.findViewById(R.id.tvMine_register).performClick();
		ScreenDriver.started(PersonInfoSalesmanActivity.class);
	}

	@Test
	public void aPointsQueryAfterAFailedCatalogueDownloadOpensOneScreenAndReportsNoUpdate() {
		AppTestHelper.login("store01", "123456");
		assertEquals("0", MyApp.shared.getValueByKey("isUpdate"));
		// the phone is offline while the catalogue downloads, then online again
		ConnectivityManager cm = (ConnectivityManager) ScreenDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the phone look offline while the main screen starts; the
		// saved network info is put back after the disconnect toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = ScreenDriver.start(MainActivity.class);
		ScreenDriver.toast(main.getString(R.string.network_disconnect));
		shadowOf(cm).setActiveNetworkInfo(online);

		main.findViewById(R.id.tvIntegralQuery).performClick();
		ScreenDriver.started(IntegralQueryActivity.class);
		ScreenDriver.settle();
		// Only one points screen is started, and after settling no further activity follows.
		assertNull(shadowOf(ScreenDriver.app()).getNextStartedActivity());
		assertEquals("0", MyApp.shared.getValueByKey("isUpdate"));
		// the server was not told the catalogue is current
		AppTestHelper.login("store01", "123456");
		assertEquals("0", MyApp.shared.getValueByKey("isUpdate"));
	}

	@Test
	public void badgesShowTheirCountsUntilAnotherUserLogsIn() {
		AppTestHelper.login("store01", "123456");
		// the counts as the message push leaves them
		MyApp.shared.saveValueByKey("newsCount", "3");
		MyApp.shared.saveValueByKey("storyCount", "0");
		MainActivity main = ScreenDriver.start(MainActivity.class);
		TextView news = (TextView) main.findViewById(R.id.tvNewsCount);
		assertEquals(View.VISIBLE, news.getVisibility());
		assertEquals("3", news.getText().toString());
		assertEquals(View.GONE, shown(main, R.id.tvStoryCount));
		assertEquals(View.GONE, shown(main, R.id.tvMineCount));

		// When another user logs in, the news badge is hidden again.
		main = ScreenDriver.main("store02");
		assertEquals(View.GONE, shown(main, R.id.tvNewsCount));
	}
}
