/*
 * Checks how a security code reaches WebViewActivity's query page, either from a decoded scan or
 * from the typed-code screen. scan gives CaptureActivity the same extras bundle the main screen's
 * security query builds, feeds handleDecode a text, and returns the intent it starts. pageOf then
 * builds WebViewActivity from that intent and reads the URL its WebView last loaded. The page
 * depends on who is logged in: store01 gets retailsfwquery.aspx and saler01 gets
 * retailsfwwlquery.aspx, so each test logs in before querying.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.activity.CaptureActivity;
import com.lorritra.mobilephone.syngenta.AppTestHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.common.BundleUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Security query: by scan (SecurityScan in the camera stand-in, then WebViewActivity's query page
 * for each user type) and by hand (SecurityCodeQueryActivity with its check code).
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityQueryTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Started before each test and stopped in tearDown, so no test leaves it running for the
		// next.
		AppTestHelper.startServer();
	}

	@After
	public void tearDown() {
		AppTestHelper.stopServer();
	}

	/** Opens the scanner as the main screen's security query does, hands it a decoded text. */
	private Intent scan(String text) {
		Bundle bundle = new Bundle();
		// securityBundle adds the extras the main screen's security query passes, so the capture
		// screen acts as it does there.
		BundleUtil.getInstance(app).securityBundle(bundle);
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
				new Intent(app, CaptureActivity.class).putExtras(bundle)).setup().get();
		capture.handleDecode(text);
		// handleDecode starts the next screen at once, so the intent is read without idling the
		// looper; if it were null, getComponent would throw.
		Intent next = shadowOf(capture).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	private String pageOf(Intent intent) {
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		// getLastLoadedUrl gives the address handed to the WebView, so the test checks the page
		// without fetching it.
		return shadowOf((WebView) web.findViewById(R.id.wvCommon)).getLastLoadedUrl();
	}

	@Test
	public void scannedLinkOpensTheStoreQueryPageWithTheCodeAfterTheEqualsSign() {
		AppTestHelper.login("store01", "123456");
		// The idCode extra keeps only what follows "=", so "...?fw=81010000000001" gives
		// "81010000000001"; operate_type is "2".
		Intent web = scan("http://qr.example/qr/?fw=81010000000001");
		assertEquals("81010000000001", web.getStringExtra("idCode"));
		assertEquals("2", web.getStringExtra("operate_type"));
		assertEquals("http://portal.example/Api/retailsfwquery.aspx?SynFwCode=81010000000001", pageOf(web));
	}

	@Test
	public void scannedTextWithoutEqualsSignIsKeptAndSalesmenGetTheLogisticsPage() {
		AppTestHelper.login("saler01", "123456");
		// With no "=", the whole text stays as idCode, yet SynFwCode is still the trailing code,
		// and a salesman gets the logistics query page.
		Intent web = scan("http://qr.example/qr/82030000000001");
		assertEquals("http://qr.example/qr/82030000000001", web.getStringExtra("idCode"));
		assertEquals("http://portal.example/Api/retailsfwwlquery.aspx?SynFwCode=82030000000001", pageOf(web));
	}

	@Test
	public void queryByHandNeedsTheCodeAndTheRightCheckCode() {
		AppTestHelper.login("store01", "123456");
		SecurityCodeQueryActivity query = Robolectric.buildActivity(SecurityCodeQueryActivity.class).setup().get();
		EditText etSecurityCode = (EditText) query.findViewById(R.id.etSecurityCode);
		EditText etCheckCode = (EditText) query.findViewById(R.id.etCheckCode);
		TextView tvCheckCode = (TextView) query.findViewById(R.id.tvCheckCode);
		TextView tvQuery = (TextView) query.findViewById(R.id.tvQuery);
		// The check code on screen has four characters; the test types it back further on.
		assertEquals(4, tvCheckCode.getText().length());

		tvQuery.performClick();
		assertEquals("请输入防伪码", ShadowToast.getTextOfLatestToast());
		// Spaces around the code are dropped before use, as the page URL later shows.
		etSecurityCode.setText(" 81010000000001 ");
		tvQuery.performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// The appended "1" gives a five-character answer that cannot match; the screen then clears
		// the check-code field and starts nothing.
		etCheckCode.setText(tvCheckCode.getText() + "1");
		tvQuery.performClick();
		assertEquals("输入的验证码不正确", ShadowToast.getTextOfLatestToast());
		assertEquals("", etCheckCode.getText().toString());
		assertNull(shadowOf(query).getNextStartedActivity());

		etCheckCode.setText(tvCheckCode.getText());
		tvQuery.performClick();
		Intent web = shadowOf(query).getNextStartedActivity();
		assertEquals("81010000000001", web.getStringExtra("idCode"));
		assertEquals("http://portal.example/Api/retailsfwquery.aspx?SynFwCode=81010000000001", pageOf(web));

		// Built alone with no extras, only to check its title.
		SecurityCodeQueryResultActivity result = Robolectric.buildActivity(SecurityCodeQueryResultActivity.class)
				.setup().get();
		assertEquals("防伪查询结果", ((TextView) result.findViewById(R.id.tvTitle)).getText().toString());
	}
}
