/*
 * Drives the "mine" area and the screens next to it under Robolectric, with a test server running
 * and all permissions granted for each test. Most tests log in or open the main screen for a user,
 * tap views by id, build the screen each tap starts, and then check text, visibility and finishing
 * state. Changes made on screen, such as a sign-in, a new password or new account details, are
 * confirmed by logging in again and reading the user that comes back.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorritra.library.view.multimage.ImageChooserView;
import com.lorritra.mobilephone.syngenta.AppTestHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.User;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Points and "mine": the points query from the main screen, sign-in, the entries of "mine", the
 * password change, the account form and the salesman's profile page.
 */
@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {

	@Before
	public void setUp() {
		AppTestHelper.startServer();
		// Granting every permission up front keeps taps from stopping at a permission request.
		ScreenDriver.grantAll();
	}

	@After
	public void tearDown() {
		AppTestHelper.stopServer();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void mineShowsThePointsSignsInAndOpensEveryEntry() {
		// Mine is reached through the main screen rather than directly; the next test shows that a
		// bare login leaves this year's points null.
		MainActivity main = ScreenDriver.main("store01");
		main.findViewById(R.id.tvMine).performClick();
		// The intent that the tap started is handed on to start, so the screen is built from what
		// the main screen actually sent.
		final MineActivity mine = ScreenDriver.start(MineActivity.class, ScreenDriver.started(MineActivity.class));
		assertEquals("张明", text(mine, R.id.tvUserName));
		assertEquals("5,000", text(mine, R.id.tvMyTarget));
		// Expected shortfall is the 5000 target minus this year's points, so 1200 points would
		// give 3800 in the label.
		int left = 5000 - Integer.parseInt(MyApp.getmUser().getCuryearinte());
		assertEquals(String.format("距离目标还差%s分", left), text(mine, R.id.tvLeftIntegral));

		assertEquals(mine.getString(R.string.textview_sign_integral), text(mine, R.id.tvIntegralInfo));
		assertEquals("今日可领取5分", text(mine, R.id.tvGetIntegral));
		// The tap on the sign-in row sends the sign-in, and the label changes only after the
		// answer arrives, hence the wait.
		mine.findViewById(R.id.llIntegralInfo).performClick();
		ScreenDriver.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(mine, R.id.tvIntegralInfo).equals("已签到 +5分");
			}
		});
		// After signing in, the row offering today's points is hidden.
		assertEquals(View.INVISIBLE, mine.findViewById(R.id.llGetIntegral).getVisibility());
		// Logging in again refreshes the stored values, so IsSign reading "1" shows the sign-in
		// was kept beyond this screen.
		AppTestHelper.login("store01", "123456");
		assertEquals("1", MyApp.shared.getValueByKey("IsSign"));

		// entries and screens are parallel arrays: entries[i] must open screens[i], so both need
		// the same order and length. The loop is bounded by entries, so an extra entry with no
		// screen would throw.
		int[] entries = {R.id.ll_account, R.id.llIntegral, R.id.llTarget, R.id.llMyMessage, R.id.llModify,
				R.id.llPayQuery, R.id.llIntegralExchange, R.id.llHelp, R.id.ivMyPhoto, R.id.ivMore, R.id.btnQuit};
		Class<?>[] screens = {MyAccountActivity.class, IntegralQueryActivity.class, MyGoalActivity.class,
				MineMessageActivity.class, ModifyPasswordActivity.class, PayQueryActivity.class,
				IntegralExchangeActivity.class, HelpActivity.class, MineInfoActivity.class,
				MessageCenterActivity.class, LoginActivity.class};
		for (int i = 0; i < entries.length; i++) {
			// Every tap is made on the same mine screen; the last entry, quit, leads to the login
			// screen.
			mine.findViewById(entries[i]).performClick();
			ScreenDriver.started(screens[i]);
		}
	}

	@Test
	public void mineAndPointsOpenBeforeAnyPointsQuery() {
		// the login gives the current points but no figure for this year
		assertNull(AppTestHelper.login("store01", "123456").getCuryearinte());
		MineActivity mine = ScreenDriver.start(MineActivity.class);
		// With no figure for this year, both the points and the shortfall read 0.
		assertEquals("0", text(mine, R.id.tvMyIntegral));
		assertEquals("0", text(mine, R.id.tvLeftIntegral));
		// The points query must still open from this state.
		ScreenDriver.start(IntegralQueryActivity.class, ScreenDriver.tap(mine, R.id.llIntegral, IntegralQueryActivity.class));
	}

	@Test
	public void backKeyAfterAHeaderArrowClosesTheShowingScreen() {
		MainActivity main = ScreenDriver.main("store01");
		main.findViewById(R.id.tvMine).performClick();
		MineActivity mine = ScreenDriver.start(MineActivity.class, ScreenDriver.started(MineActivity.class));
		mine.findViewById(R.id.llMyMessage).performClick();
		MineMessageActivity message = ScreenDriver.start(MineMessageActivity.class,
				ScreenDriver.started(MineMessageActivity.class));
		message.findViewById(R.id.ivBack).performClick();
		assertTrue(message.isFinishing());
		// The back key goes straight to onKeyDown on mine after the message screen closed through
		// its header arrow. Only mine should finish, and the main screen underneath stays.
		mine.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(mine.isFinishing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void passwordChangeIsCheckedThenTheNewPasswordLogsIn() {
		AppTestHelper.login("store01", "123456");
		ModifyPasswordActivity modify = ScreenDriver.start(ModifyPasswordActivity.class);
		// Each submit breaks exactly one rule: first a five-character new password against the
		// 6–12 length rule, then a confirmation that differs, then a wrong old password.
		type(modify, R.id.etOldPwd, "123456");
		type(modify, R.id.etPwd, "12345");
		type(modify, R.id.etConfirmPwd, "12345");
		modify.findViewById(R.id.btnConfirm).performClick();
		ScreenDriver.toast("密码长度必须为6-12位");
		type(modify, R.id.etPwd, "654321");
		modify.findViewById(R.id.btnConfirm).performClick();
		ScreenDriver.toast("两次输入的密码不一致");
		type(modify, R.id.etConfirmPwd, "654321");
		type(modify, R.id.etOldPwd, "111111");
		modify.findViewById(R.id.btnConfirm).performClick();
		ScreenDriver.toast("原密码错误");

		type(modify, R.id.etOldPwd, "123456");
		modify.findViewById(R.id.btnConfirm).performClick();
		// On success the user is sent back to login, and the new password must then log in; the
		// returned user's type is read to show the login went through.
		ScreenDriver.toast("密码修改成功，请重新登录");
		ScreenDriver.started(LoginActivity.class);
		assertEquals("0", AppTestHelper.login("store01", "654321").getUsertype());
	}

	@Test
	public void accountFormSavesTheProfileAndPhotoUnlessReadOnly() throws Exception {
		// The signboard image from before the edit is kept, to show that the submit replaces it.
		String signboard = AppTestHelper.login("store01", "123456").getSsimg();
		MyAccountActivity account = ScreenDriver.start(MyAccountActivity.class);
		assertEquals("丰收农资店", text(account, R.id.et_store_name));
		// An empty store name is refused with a toast asking for the name.
		type(account, R.id.et_store_name, "");
		account.findViewById(R.id.btnSubmit).performClick();
		ScreenDriver.toast("请输入零售店名称");
		type(account, R.id.et_store_name, "丰收农资店");
		type(account, R.id.et_bank, "工商银行");
		// A picture is placed in the signboard chooser so that the submit carries a new photo.
		ScreenDriver.addPhoto(account, (ImageChooserView) account.findViewById(R.id.icv_signboard),
				ScreenDriver.photo(account, "shop"));
		account.findViewById(R.id.btnSubmit).performClick();
		ScreenDriver.toast("提交成功");
		// A successful submit also leads back to login. Logging in again returns the saved bank
		// name and a different signboard image.
		ScreenDriver.started(LoginActivity.class);
		User user = AppTestHelper.login("store01", "123456");
		assertEquals("工商银行", user.getBankName());
		assertFalse(signboard.equals(user.getSsimg()));

		// store02 sees the form read-only: the submit button is gone and the signboard chooser is
		// hidden.
		AppTestHelper.login("store02", "123456");
		account = ScreenDriver.start(MyAccountActivity.class);
		assertEquals(View.GONE, account.findViewById(R.id.btnSubmit).getVisibility());
		assertEquals(View.INVISIBLE, account.findViewById(R.id.icv_signboard).getVisibility());
	}

	/**
	 * NATIVE graphics mode makes Robolectric decode images with real native code, so text saved as
	 * note.jpg truly fails to load as a picture.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPhotoThatIsNoImageStopsTheAccountSubmit() throws Exception {
		AppTestHelper.login("store01", "123456");
		MyAccountActivity account = ScreenDriver.start(MyAccountActivity.class);
		File notImage = new File(account.getFilesDir(), "note.jpg");
		Files.write(notImage.toPath(), "no image".getBytes());
		ScreenDriver.addPhoto(account, (ImageChooserView) account.findViewById(R.id.icv_signboard), notImage.getPath());
		// The submit is stopped with a toast asking for another picture, and after pending work
		// settles the form is still open.
		account.findViewById(R.id.btnSubmit).performClick();
		assertEquals("图片无法读取，请重新选择", ShadowToast.getTextOfLatestToast());
		ScreenDriver.settle();
		assertFalse(account.isFinishing());
	}

	@Test
	public void salesmanProfileOpensThePasswordChangeAndQuits() {
		// saler01 gets the salesman layout, whose own mine tab opens the profile page.
		MainActivity main = ScreenDriver.main("saler01");
		main.findViewById(R.id.tvMine_salesman).performClick();
		PersonInfoSalesmanActivity person = ScreenDriver.start(PersonInfoSalesmanActivity.class,
				ScreenDriver.started(PersonInfoSalesmanActivity.class));
		person.findViewById(R.id.llModify).performClick();
		ScreenDriver.started(ModifyPasswordActivity.class);
		// Quitting from the profile opens login and also finishes the main screen.
		person.findViewById(R.id.btnQuit).performClick();
		ScreenDriver.started(LoginActivity.class);
		assertTrue(main.isFinishing());
	}
}
