/*
 * setUp starts the server, builds RegisterStorActivity and waits until its picker field is set, so
 * the address picker can be opened. pickRegion drives the picker dialog's three lists and confirms
 * it. fillForm fills every field, including both photos, with a given code, so tests vary only the
 * code or a single field. tearDown stops the code countdown before it stops the server.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import static com.lorritra.mobilephone.syngenta.view.activity.ScreenDriver.addPhoto;
import static com.lorritra.mobilephone.syngenta.view.activity.ScreenDriver.click;
import static com.lorritra.mobilephone.syngenta.view.activity.ScreenDriver.clickInDialog;
import static com.lorritra.mobilephone.syngenta.view.activity.ScreenDriver.dialogView;
import static com.lorritra.mobilephone.syngenta.view.activity.ScreenDriver.pick;
import static com.lorritra.mobilephone.syngenta.view.activity.ScreenDriver.text;
import static com.lorritra.mobilephone.syngenta.view.activity.ScreenDriver.toast;
import static com.lorritra.mobilephone.syngenta.view.activity.ScreenDriver.type;
import static com.lorritra.mobilephone.syngenta.view.activity.ScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.lorritra.library.view.multimage.ImageChooserView;
import com.lorritra.mobilephone.syngenta.AppTestHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import replacementserver.ReplacementServer;

/**
 * Store registration against the replacement server: region from the address picker, the phone
 * code, two photos through the photo menu and the album, the multipart register request, then a
 * login of the new store; and the form's checks and the server's refusal of a wrong code.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterStorActivityTest {
	/**
	 * Phone of the store being registered; the new store then logs in with it.
	 */
	private static final String PHONE = "13900000011";
	private ReplacementServer server;
	private RegisterStorActivity activity;

	@Before
	public void setUp() {
		server = AppTestHelper.startServer();
		activity = Robolectric.buildActivity(RegisterStorActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.picker != null;
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		ScreenDriver.stopCountdown(activity, "mTimer");
		AppTestHelper.stopServer();
	}

	private void pickRegion() {
		click(activity, R.id.tv_address);
		// The dialog's ListViews are taken in order as province, city and district, and each one
		// is picked by its visible text.
		List<ListView> lists = ScreenDriver.views(dialogView(), ListView.class);
		pick(lists.get(0), "江苏省");
		pick(lists.get(1), "苏州市");
		pick(lists.get(2), "虎丘区");
		clickInDialog("确定");
	}

	/**
	 * Fills the whole form with the given code; callers change single fields afterwards to reach
	 * each check.
	 */
	private void fillForm(String code) throws Exception {
		type(activity, R.id.et_store_name, "新禾农资店");
		type(activity, R.id.et_user_name, "陈新");
		type(activity, R.id.et_phone, PHONE);
		type(activity, R.id.et_password, "abc123");
		type(activity, R.id.et_password_cornfirm, "abc123");
		type(activity, R.id.et_verify_code, code);
		pickRegion();
		type(activity, R.id.et_detail_address, "虎丘路9号");
		addPhoto(activity, (ImageChooserView) activity.findViewById(R.id.icv_signboard),
				ScreenDriver.photo(activity, "signboard"));
		addPhoto(activity, (ImageChooserView) activity.findViewById(R.id.icv_license),
				ScreenDriver.photo(activity, "license"));
	}

	@Test
	public void registersAStoreThatCanThenLogIn() throws Exception {
		type(activity, R.id.et_phone, PHONE);
		click(activity, R.id.tv_send_verify);
		// The send button is disabled as soon as the code is requested.
		assertFalse(activity.findViewById(R.id.tv_send_verify).isEnabled());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.lastVerificationCode(PHONE) != null;
			}
		});
		// the answer to the code request reaches the screen before the form goes out
		AppTestHelper.settle();
		fillForm(server.lastVerificationCode(PHONE));
		// The three chosen names are shown joined by single spaces.
		assertEquals("江苏省 苏州市 虎丘区", text(activity, R.id.tv_address));

		// a countdown tick waits while the form goes out: it leaves the submit's dialog open
		Thread.sleep(1500);
		String count = text(activity, R.id.tv_send_verify);
		click(activity, R.id.btnSubmit);
		// Runs main-looper tasks one at a time until the countdown label changes, so the tick is
		// handled while the submit is still in progress.
		while (text(activity, R.id.tv_send_verify).equals(count)) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// The submit's progress dialog is still showing after the tick.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		toast("注册成功，请使用手机号登录");
		assertTrue(activity.isFinishing());
		// The store logs in with the password typed on the form; usertype "0" and the district
		// name come back from the server.
		User user = AppTestHelper.login(PHONE, "abc123");
		assertEquals("新禾农资店", user.getCustName());
		assertEquals("0", user.getUsertype());
		assertEquals("虎丘区", user.getRegionname());
	}

	@Test
	public void checksTheFormAndShowsTheServersRefusal() throws Exception {
		// With the phone empty, no code is requested and the button stays enabled.
		click(activity, R.id.tv_send_verify);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findViewById(R.id.tv_send_verify).isEnabled());
		// Each submit reports only the first missing item: the store name, then the province, then
		// the signboard photo.
		click(activity, R.id.btnSubmit);
		assertEquals("请输入零售店名称", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.et_store_name, "新禾农资店");
		type(activity, R.id.et_user_name, "陈新");
		type(activity, R.id.et_phone, PHONE);
		type(activity, R.id.et_password, "abc123");
		type(activity, R.id.et_password_cornfirm, "abc123");
		type(activity, R.id.et_verify_code, "1234");
		click(activity, R.id.btnSubmit);
		assertEquals("请选择省份", ShadowToast.getTextOfLatestToast());
		pickRegion();
		type(activity, R.id.et_detail_address, "虎丘路9号");
		click(activity, R.id.btnSubmit);
		assertEquals("请添加门头照片", ShadowToast.getTextOfLatestToast());

		// Code 000000 is not the code sent for this phone, so once every local check passes the
		// server refuses it.
		fillForm("000000");
		type(activity, R.id.et_password_cornfirm, "abc124");
		click(activity, R.id.btnSubmit);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.et_password_cornfirm, "abc123");
		click(activity, R.id.btnSubmit);
		// The server's refusal is shown as a toast and the screen stays open.
		toast("验证码错误或已过期");
		assertFalse(activity.isFinishing());
	}
}
