/*
 * Drives UploadCodeActivity over codes saved straight into IdcodeDao, covering selection, delete
 * and upload against the server. setUp logs in and makes an organ id unique to the test through
 * System.nanoTime. It saves two codes under that organ and one under organ + "B", so a delete
 * limited to the organ can be told from one that is not. open passes the organ, warehouses and
 * operation types that save and saved use, then idles the main looper. confirm taps the latest
 * alert dialog's positive button and waits for the toast, since the work completes off the main
 * thread.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritra.mobilephone.syngenta.AppTestHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.Idcode;
import com.lorritra.mobilephone.syngenta.database.dao.IdcodeDao;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The scanned-code list of one organ and operation: select some or all, delete, upload.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadCodeActivityTest {

	private Application app;
	private String organ;
	private ListView lvIdcodes;
	private CheckBox cbSelectAll;
	private Button btnDelete, btnUpload;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppTestHelper.startServer();
		AppTestHelper.login("store01", "123456");
		// A fresh id per test means saved(organ) sees only the rows this setUp adds.
		organ = "ORG" + System.nanoTime();
		save("81010000000001", organ);
		save("81020000000001", organ);
		// The same code under a second organ; the delete test checks that it survives.
		save("81010000000001", organ + "B");
	}

	@After
	public void tearDown() {
		AppTestHelper.stopServer();
	}

	/** A code as a scan stores it (Code.saveIdcode), here with its warehouses. */
	private void save(String code, String organId) {
		// Digits 1 to 3 of the code fill one field, so "81010000000001" gives "101". W1, W2, "1",
		// "28" and store01 must match open and saved, or the rows are not found.
		IdcodeDao.getInstance(app).add(new Idcode(code, "", organId, "W1", "", "W2", code.substring(1, 4), "", "",
				"1", "28", "store01", "", "1", "1", "2024-05-01 10:00:00", "", ""));
	}

	private List<Idcode> saved(String organId) {
		// Same warehouses, operation types and user that save writes, so it returns exactly the
		// rows of organId.
		return IdcodeDao.getInstance(app).getAll("", organId, "W1", "W2", "1", "28", "store01");
	}

	private void open() {
		Bundle extras = new Bundle();
		extras.putString("billNo", "");
		extras.putString("fromOrganId", organ);
		extras.putString("fromWarehouseId", "W1");
		extras.putString("toWarehouseId", "W2");
		extras.putString("operate_type", "1");
		extras.putString("operate_sub_type", "28");
		UploadCodeActivity activity = Robolectric.buildActivity(UploadCodeActivity.class,
				new Intent(app, UploadCodeActivity.class).putExtras(extras)).setup().get();
		lvIdcodes = (ListView) activity.findViewById(R.id.lvIdcodes);
		cbSelectAll = (CheckBox) activity.findViewById(R.id.cbSelectAll);
		btnDelete = (Button) activity.findViewById(R.id.btnDelete);
		btnUpload = (Button) activity.findViewById(R.id.btnUpload);
		// Runs posted work, so the rows and the buttons' clickable state are in place before the
		// test reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Confirms the dialog the button opened and waits for the toast. */
	private void confirm(final String toast) {
		// waitUntil polls for up to 10000 ms; the assert fails if the toast never appears.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppTestHelper.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return toast.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000));
	}

	private String row(int position) {
		// Reads tvItem from the row view laid out at position, not from the adapter.
		return ((TextView) lvIdcodes.getChildAt(position).findViewById(R.id.tvItem)).getText().toString();
	}

	@Test
	public void someCodesAreDeletedOnlyInThisOrganThenTheRestUploaded() {
		open();
		assertEquals(2, lvIdcodes.getAdapter().getCount());
		assertEquals("81010000000001", row(0));
		// With nothing ticked, both buttons start unclickable; ticking one row enables delete.
		assertFalse(btnDelete.isClickable());
		assertFalse(btnUpload.isClickable());

		((CheckBox) lvIdcodes.getChildAt(0).findViewById(R.id.cbItem)).performClick();
		assertTrue(btnDelete.isClickable());
		btnDelete.performClick();
		confirm("删除成功");
		// Only the ticked row goes: the list and saved(organ) keep the second code, while the same
		// code under organ + "B" stays. Upload is unclickable again since nothing is ticked.
		assertEquals(1, lvIdcodes.getAdapter().getCount());
		assertEquals(1, saved(organ).size());
		assertEquals("81020000000001", saved(organ).get(0).getIdcode());
		assertEquals(1, saved(organ + "B").size());
		assertFalse(btnUpload.isClickable());

		// Select all ticks the remaining row, which enables upload.
		cbSelectAll.performClick();
		assertTrue(btnUpload.isClickable());
		btnUpload.performClick();
		// redeemed by uploadidcode.ashx, the only endpoint that takes the code list
		confirm("上传完成：成功1条，失败0条，获得积分15分");
		// A successful upload removes the codes from both the list and the database.
		assertEquals(0, lvIdcodes.getAdapter().getCount());
		assertTrue(saved(organ).isEmpty());
	}

	@Test
	public void uploadRefusedByTheServerKeepsTheCodes() {
		// the password was changed elsewhere since this login
		MyApp.shared.saveValueByKey("passWord", "654321");
		// With the stored password wrong, the server refuses with a login error; both codes remain
		// in list and database, and upload stays clickable.
		open();
		cbSelectAll.performClick();
		btnUpload.performClick();
		confirm("用户名或密码错误");
		assertEquals(2, lvIdcodes.getAdapter().getCount());
		assertEquals(2, saved(organ).size());
		assertTrue(btnUpload.isClickable());
	}

	@Test
	public void theShownListChangesOnlyWhenTheScreenIsTold() throws Exception {
		open();
		((CheckBox) lvIdcodes.getChildAt(0).findViewById(R.id.cbItem)).performClick();
		btnDelete.performClick();
		// The executor's completed-task count, read before the delete is confirmed, rises when the
		// background delete has finished.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) MyApp.getExecutorInstance();
		long done = pool.getCompletedTaskCount();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the dialog hands the tap on; the delete then runs while the list stays on screen
		shadowOf(Looper.getMainLooper()).runOneTask();
		// Polls at most 50 times 20 ms, about one second; running out does not fail here, the
		// assertions below decide.
		for (int i = 0; i < 50 && pool.getCompletedTaskCount() == done; i++) {
			Thread.sleep(20);
		}
		// ListView keeps its own item count, changed only when the adapter notifies it; equal
		// counts show the data was not changed behind the list while the delete ran.
		assertEquals(lvIdcodes.getCount(), lvIdcodes.getAdapter().getCount());
		ScreenDriver.toast("删除成功");
		assertEquals(1, lvIdcodes.getAdapter().getCount());
	}
}
