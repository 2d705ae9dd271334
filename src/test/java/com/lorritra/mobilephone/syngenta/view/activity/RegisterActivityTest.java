/*
 * setUp starts the server, grants the camera permission, builds RegisterActivity and waits until
 * the area spinner holds more than its prompt row, so every test begins with the area list loaded.
 * Tests fill fields with ScreenDriver.type and click, then read the outcome from the latest toast.
 * tearDown stops the screen's countdown timer before it stops the server. A successful
 * registration is confirmed by logging in with the new phone and its initial password.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import static com.lorritra.mobilephone.syngenta.view.activity.ScreenDriver.addPhoto;
import static com.lorritra.mobilephone.syngenta.view.activity.ScreenDriver.click;
import static com.lorritra.mobilephone.syngenta.view.activity.ScreenDriver.toast;
import static com.lorritra.mobilephone.syngenta.view.activity.ScreenDriver.type;
import static com.lorritra.mobilephone.syngenta.view.activity.ScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.Spinner;

import com.lorritra.library.assist.SpinnerExt;
import com.lorritra.library.view.multimage.ImageChooserView;
import com.lorritra.mobilephone.syngenta.AppTestHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.User;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import replacementserver.ReplacementServer;

/**
 * The older registration form against the replacement server: areas in the spinner, the phone
 * code, one licence photo, the register request; and its checks of area and photo.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	/**
	 * The new account's phone number; its last six digits are the initial password used for the
	 * login check.
	 */
	private static final String PHONE = "13900000022";
	private ReplacementServer server;
	private RegisterActivity activity;
	private Spinner spnArea;

	@Before
	public void setUp() {
		server = AppTestHelper.startServer();
		// Granted up front so that adding the licence photo does not stop at a permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		spnArea = (Spinner) activity.findViewById(R.id.spnArea);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return spnArea.getAdapter() != null && spnArea.getAdapter().getCount() > 1;
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		// Stops the countdown held in the activity field named mTimer, which the code button
		// starts.
		ScreenDriver.stopCountdown(activity, "mTimer");
		AppTestHelper.stopServer();
	}

	/**
	 * Matches rows by their SpinnerExt text without stopping at the first hit, so the last
	 * matching row is selected; if no row matches, the selection is left unchanged.
	 */
	private void selectArea(String name) {
		for (int i = 0; i < spnArea.getAdapter().getCount(); i++) {
			if (name.equals(((SpinnerExt) spnArea.getAdapter().getItem(i)).getText())) {
				spnArea.setSelection(i);
			}
		}
	}

	@Test
	public void registersWithAreaCodeAndLicence() throws Exception {
		type(activity, R.id.etUserName, "周平");
		type(activity, R.id.etCellphone, PHONE);
		click(activity, R.id.btnGet);
		// The server records the code it sends for each phone; the test waits until that code
		// exists and then types it into the form.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.lastVerificationCode(PHONE) != null;
			}
		});
		// the code request's reply is in before the form goes out
		ScreenDriver.settle();
		type(activity, R.id.etVerifyCode, server.lastVerificationCode(PHONE));
		// This area gives the account the business unit that is checked after login.
		selectArea("上海片区");
		addPhoto(activity, (ImageChooserView) activity.findViewById(R.id.icv), ScreenDriver.photo(activity, "licence"));
		click(activity, R.id.btnSubmit);
		toast("注册成功，初始密码为手机号后六位");
		assertTrue(activity.isFinishing());
		// The initial password is the last six digits of the phone: 13900000022 gives 000022.
		User user = AppTestHelper.login(PHONE, "000022");
		assertEquals("周平", user.getRealName());
		assertEquals("华东事业部", user.getSbuName());
	}

	@Test
	public void aRefusedSubmitLeavesThePendingCodeReplyToTheCodeRequest() {
		type(activity, R.id.etCellphone, PHONE);
		click(activity, R.id.btnGet);
		// With the name empty, submit is refused at the name check while the code request is still
		// pending.
		click(activity, R.id.btnSubmit);
		assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
		// Settling lets the code request's reply arrive after the refusal; that reply must not
		// finish the screen.
		ScreenDriver.settle();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void asksForAnAreaWhenTheAreaListFailedToLoad() throws Exception {
		// Nothing listens on port 1 of localhost, so the area request from this screen fails.
		MyApp.shared.saveValueByKey("linkAddr", "http://127.0.0.1:1/Api/");
		RegisterActivity offline = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		ScreenDriver.settle();
		type(offline, R.id.etUserName, "周平");
		type(offline, R.id.etCellphone, PHONE);
		type(offline, R.id.etVerifyCode, "1234");
		click(offline, R.id.btnSubmit);
		assertEquals("请选择所属区域", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void asksForAreaAndLicence() {
		// Row 0 is the prompt and is selected at first; submitting with it selected counts as no
		// area chosen.
		assertEquals("请选择所属区域", ((SpinnerExt) spnArea.getSelectedItem()).getText());
		type(activity, R.id.etUserName, "周平");
		type(activity, R.id.etCellphone, PHONE);
		type(activity, R.id.etVerifyCode, "1234");
		click(activity, R.id.btnSubmit);
		assertEquals("请选择所属区域", ShadowToast.getTextOfLatestToast());
		selectArea("上海片区");
		click(activity, R.id.btnSubmit);
		assertEquals("请选择营业执照", ShadowToast.getTextOfLatestToast());
	}
}
