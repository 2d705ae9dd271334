/*
 * The first test drives the whole flow from the main screen. It opens the scanner, hands decoded
 * texts to CaptureActivity.handleDecode and watches the grouped code list through scan. It then
 * uploads, checks the points gained and opens the upload log. CodeRuleService keeps scanned codes
 * per user on the device, so tests clear them before scanning. setUp grants all permissions before
 * any camera screen is built.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.google.zxing.activity.CaptureActivity;
import com.lorritra.mobilephone.syngenta.AppTestHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.Idcode;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.common.CodeRuleService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/**
 * Scanning for points: main screen, the camera stand-in with IntegralScan (decoded texts handed
 * in), the upload screen, and the points and upload log afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanUploadTest {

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
	 * Hands one decoded text to the scanner and polls until the list has count rows and row 0's
	 * number equals firstCount; rows are grouped by product, so count is the number of products
	 * and the number counts codes.
	 */
	private static void scan(CaptureActivity capture, String text, final ListView rows, final int count,
			final String firstCount) {
		capture.handleDecode(text);
		ScreenDriver.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getAdapter().getCount() == count
						&& ((Idcode) rows.getAdapter().getItem(0)).getNumber().equals(firstCount);
			}
		});
	}

	@Test
	public void scannedCodesAreUploadedAndRedeemedForPoints() {
		MainActivity main = ScreenDriver.main("store01");
		// codes other runs left on this device for store01
		CodeRuleService.getInstance(main).delIdcodeByUser();
		// Points before the upload; the gain is checked against this value at the end.
		int before = Integer.parseInt(MyApp.getmUser().getCurIntegral());
		main.findViewById(R.id.tvScanUpload).performClick();
		CaptureActivity capture = ScreenDriver.start(CaptureActivity.class, ScreenDriver.started(CaptureActivity.class));
		ListView rows = (ListView) capture.findViewById(R.id.lvIdcodes);

		scan(capture, "81010000000001", rows, 1, "1");
		// a link keeps the code after "=", and the same product counts up
		scan(capture, "http://qr.example/qr/?id=81010000000002", rows, 1, "2");
		// A code of a different product adds a second row, while row 0 stays at 2.
		scan(capture, "600000000012030000000000000001", rows, 2, "2");
		// known product, but no such code at the server
		scan(capture, "81010000000005", rows, 2, "3");

		// One digit short of the 14-digit form, so it is refused as an invalid code.
		capture.handleDecode("8101000000000");
		ScreenDriver.toast("请扫描正确的编码");
		capture.handleDecode("81010000000001");
		ScreenDriver.toast("请不要重复扫描该编码");
		capture.handleDecode("89990000000001");
		ScreenDriver.toast("无法识别该编码对应的产品");
		// Only the four accepted scans are stored; the three refused texts add nothing.
		assertEquals(4, CodeRuleService.getInstance(capture).getIdcodeByUser().size());

		capture.findViewById(R.id.tvUpload).performClick();
		ProductUploadActivity upload = ScreenDriver.start(ProductUploadActivity.class,
				ScreenDriver.started(ProductUploadActivity.class));
		// The upload screen lists one row per product, two here.
		assertEquals(2, ((ListView) upload.findViewById(R.id.lvUpload)).getAdapter().getCount());
		upload.findViewById(R.id.tvUpload).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Three codes succeed and the code unknown to the server fails; the server awards 60
		// points for the three.
		ScreenDriver.toast("上传完成：成功3条，失败1条，获得积分60分");
		// The stored codes are cleared after the upload, the failed one included.
		assertTrue(CodeRuleService.getInstance(upload).getIdcodeByUser().isEmpty());
		// back to the main screen: the upload screen and the scanner are closed
		assertTrue(upload.isFinishing() && capture.isFinishing() && !main.isFinishing());

		main.findViewById(R.id.tvIntegralQuery).performClick();
		ScreenDriver.started(IntegralQueryActivity.class);
		// Opening the points query refreshes the user's total to the earlier value plus 60.
		assertEquals(before + 60, Integer.parseInt(MyApp.getmUser().getIntegral()));

		main.findViewById(R.id.tvUploadLog).performClick();
		final UploadDiaryActivity log = ScreenDriver.start(UploadDiaryActivity.class,
				ScreenDriver.started(UploadDiaryActivity.class));
		// The log fills asynchronously, so the test polls until it shows two entries.
		ScreenDriver.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView list = (ListView) log.findViewById(R.id.lvDiary);
				return list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		});
	}

	@Test
	public void uploadWithNothingScannedIsRefused() {
		CodeRuleService.getInstance(ScreenDriver.main("store01")).delIdcodeByUser();
		// Built directly after clearing the stored codes, so the upload list is empty.
		ProductUploadActivity upload = ScreenDriver.start(ProductUploadActivity.class);
		upload.findViewById(R.id.tvUpload).performClick();
		ScreenDriver.toast("请扫描条码");
	}

	@Test
	public void aLinkEndingInItsEqualsSignIsRefused() {
		MainActivity main = ScreenDriver.main("store01");
		main.findViewById(R.id.tvScanUpload).performClick();
		CaptureActivity capture = ScreenDriver.start(CaptureActivity.class, ScreenDriver.started(CaptureActivity.class));
		// The part after "=" is empty, so no code is left to keep and the scan is refused.
		capture.handleDecode("http://qr.example/qr/?id=");
		ScreenDriver.toast("请扫描正确的编码");
	}
}
