/*
 * Drives the phone-number password recovery screen through Robolectric against a ReplacementServer
 * that is started for each test. The tests type and click through the ScreenDriver helpers. They
 * then check toasts, the state of the code button and the reset text. The server is asked for the
 * code it issued to a number, so a test can enter that code as a user would. setUp starts the
 * server before the screen is built. tearDown stops the countdown named "timer" before it stops
 * the server.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import static com.lorritra.mobilephone.syngenta.view.activity.ScreenDriver.click;
import static com.lorritra.mobilephone.syngenta.view.activity.ScreenDriver.text;
import static com.lorritra.mobilephone.syngenta.view.activity.ScreenDriver.toast;
import static com.lorritra.mobilephone.syngenta.view.activity.ScreenDriver.type;
import static com.lorritra.mobilephone.syngenta.view.activity.ScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.lorritra.mobilephone.syngenta.AppTestHelper;
import com.lorritra.mobilephone.syngenta.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import replacementserver.ReplacementServer;

/**
 * Password recovery by phone against the replacement server: code, countdown, new password shown
 * highlighted, and the refusals on the screen and from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordByMobileActivityTest {
	/**
	 * A number the server has registered; the password reset for it logs in as customer C0001.
	 */
	private static final String PHONE = "13800000001";
	private ReplacementServer server;
	private FindPasswordByMobileActivity activity;

	@Before
	public void setUp() {
		server = AppTestHelper.startServer();
		// setup() runs the activity through create, start and resume, so its views can be found
		// right away.
		activity = Robolectric.buildActivity(FindPasswordByMobileActivity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		// The countdown started by a code request is stopped first, so it does not keep running
		// after the server and the test are gone.
		ScreenDriver.stopCountdown(activity, "timer");
		AppTestHelper.stopServer();
	}

	@Test
	public void resetsThePasswordWithTheTextedCode() {
		type(activity, R.id.etPhone, PHONE);
		// A valid number gets a code and starts a countdown, which disables the button and shows a
		// label ending in 秒.
		click(activity, R.id.tvChangeCode);
		toast("验证码已发送，请注意查收");
		TextView tvChangeCode = (TextView) activity.findViewById(R.id.tvChangeCode);
		assertFalse(tvChangeCode.isEnabled());
		assertTrue(tvChangeCode.getText().toString().endsWith("秒"));

		// The code the server recorded for this number, entered as if read from the text message.
		type(activity, R.id.etCheckCode, server.lastVerificationCode(PHONE));
		click(activity, R.id.tvSubmit);
		// The reset answer comes back asynchronously, so the test polls until tvResetPwd holds any
		// text.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(activity, R.id.tvResetPwd).length() > 0;
			}
		});
		Spanned shown = (Spanned) ((TextView) activity.findViewById(R.id.tvResetPwd)).getText();
		assertTrue(shown.toString().startsWith("您的密码已重置为："));
		ForegroundColorSpan[] red = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
		// The prefix 您的密码已重置为： is nine characters long, so the red span starts at 9; with its end
		// at 16 the password is the seven characters from 9 to 15.
		assertEquals(9, shown.getSpanStart(red[0]));
		assertEquals(16, shown.getSpanEnd(red[0]));
		String password = shown.subSequence(9, 16).toString();
		// A login with the extracted password shows the server really changed it.
		assertEquals("C0001", AppTestHelper.login(PHONE, password).getCustId());

		click(activity, R.id.tvFindPasswordByMail);
		assertEquals(FindPasswordByMailActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusesABadPhoneAnEmptyOrWrongCodeAndAnUnknownPhone() {
		// Seven digits is not a valid number, so the screen refuses it itself, starts no countdown
		// and leaves the code button enabled.
		type(activity, R.id.etPhone, "1380000");
		click(activity, R.id.tvChangeCode);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findViewById(R.id.tvChangeCode).isEnabled());
		// the mail link needs no phone number
		click(activity, R.id.tvFindPasswordByMail);
		assertEquals(FindPasswordByMailActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// This number is well formed but unknown to the server, which refuses it and records no
		// code for it.
		type(activity, R.id.etPhone, "13900000009");
		click(activity, R.id.tvChangeCode);
		toast("该手机号未注册");
		assertNull(server.lastVerificationCode("13900000009"));

		// With the code field empty, submit is refused at once, so the latest toast is read
		// directly without waiting.
		type(activity, R.id.etPhone, PHONE);
		click(activity, R.id.tvSubmit);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// A code the server never issued is refused by the server, and the reset text stays empty.
		type(activity, R.id.etCheckCode, "000000");
		click(activity, R.id.tvSubmit);
		toast("验证码错误或已过期");
		assertEquals("", text(activity, R.id.tvResetPwd));
	}
}
