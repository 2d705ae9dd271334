/*
 * Tests the login screen against the server: the register link, a login that remembers the
 * password, refused input, a login tapped before the start-up request answers, and the server
 * address dialog. open starts the screen and settles, so the start-up request has been answered
 * before the test acts. submit fills both fields and presses login. The results are read from
 * toasts, started activities and the state kept in MyApp.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lorritra.mobilephone.syngenta.AppTestHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import replacementserver.ReplacementServer;

/**
 * The login screen against the replacement server: the register link, login, the remembered
 * password, refused input and the server address dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Kept to compare the address dialog's pre-filled text with the server's base URL.
	 */
	private ReplacementServer server;

	@Before
	public void setUp() {
		server = AppTestHelper.startServer();
		ScreenDriver.grantAll();
	}

	@After
	public void tearDown() {
		AppTestHelper.stopServer();
	}

	private LoginActivity open() {
		LoginActivity login = ScreenDriver.start(LoginActivity.class);
		ScreenDriver.settle();
		return login;
	}

	private static String text(LoginActivity login, int id) {
		return ((EditText) login.findViewById(id)).getText().toString();
	}

	private static void submit(LoginActivity login, String name, String password) {
		((EditText) login.findViewById(R.id.etUserName)).setText(name);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
	}

	@Test
	public void loginOpensTheMainScreenAndKeepsTheRememberedPassword() {
		LoginActivity login = open();
		assertEquals(View.VISIBLE, login.findViewById(R.id.layout_register).getVisibility());
		((CheckBox) login.findViewById(R.id.cbPassword)).setChecked(true);
		submit(login, "store01", "123456");
		ScreenDriver.started(MainActivity.class);
		// A successful login starts MainActivity and finishes the login screen.
		assertTrue(login.isFinishing());
		assertEquals("0", MyApp.getmUser().getUsertype());
		assertEquals("丰收农资店", MyApp.getmUser().getCustName());
		assertEquals("store01", MyApp.getUserName());

		LoginActivity again = open();
		assertEquals("store01", text(again, R.id.etUserName));
		assertEquals("123456", text(again, R.id.etPassword));
		assertTrue(((CheckBox) again.findViewById(R.id.cbPassword)).isChecked());
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() {
		LoginActivity login = open();
		// Each empty field is refused with its own string resource; a wrong password gets the
		// server's 用户名或密码错误 toast, and the screen stays open with nothing started.
		submit(login, "", "123456");
		ScreenDriver.toast(login.getString(R.string.toast_account_not_empty));
		submit(login, "store01", "");
		ScreenDriver.toast(login.getString(R.string.toast_password_not_empty));
		submit(login, "store01", "654321");
		ScreenDriver.toast("用户名或密码错误");
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aLoginTappedBeforeTheInitDataAnswersTakesOnlyItsOwnReply() {
		// the screen is up, its init-data request not answered yet
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).create().start().resume().get();
		submit(login, "store01", "654321");
		ScreenDriver.toast("用户名或密码错误");
		ScreenDriver.settle();
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(View.VISIBLE, login.findViewById(R.id.layout_register).getVisibility());
	}

	@Test
	public void linkDialogSetsTheServerAddress() {
		LoginActivity login = open();
		login.findViewById(R.id.tvLink).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText input = (EditText) dialog.findViewById(R.id.etDialogInput);
		// The dialog opens with the current server address; confirming stores the typed one under
		// linkAddr.
		assertEquals(server.baseUrl(), input.getText().toString());
		input.setText("http://127.0.0.1:1/Api/");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ScreenDriver.settle();
		assertEquals("http://127.0.0.1:1/Api/", MyApp.shared.getValueByKey("linkAddr"));
	}
}
