/*
 * Covers the upload log screens, with a server started and store01 logged in for each test. The
 * diary test waits for its single row and follows the row's id through the intent to
 * UploadLogDetailsActivity's page URL. It then opens UploadDiaryDetailsActivity directly with the
 * same id to read the failure text. The record test switches UploadLogActivity's two ViewPager
 * tabs. tabLineFollowsTheSwipe is static and takes the screen and tab id, so it works for any
 * screen with vp0 and id_tab_line. The last test checks PopActivity's window flags.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritra.mobilephone.syngenta.AppTestHelper;
import com.lorritra.mobilephone.syngenta.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Upload logs: the list (getscanlog.ashx) and its page, the failure text (getscanfaillog.ashx), the
 * two-tab upload record screen; and the lock-screen notice PopActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadLogTest {

	@Before
	public void setUp() {
		AppTestHelper.startServer();
		AppTestHelper.login("store01", "123456");
	}

	@After
	public void tearDown() {
		AppTestHelper.stopServer();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void aLogRowOpensItsFailurePageAndTheDetailScreenShowsTheFailures() {
		UploadDiaryActivity diary = Robolectric.buildActivity(UploadDiaryActivity.class).setup().get();
		final ListView lvDiary = (ListView) diary.findViewById(R.id.lvDiary);
		assertTrue(AppTestHelper.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Exactly one laid-out child shows that the log has loaded and its row is drawn.
				return lvDiary.getChildCount() == 1;
			}
		}, 10000));
		View row = lvDiary.getChildAt(0);
		assertEquals("成功60条、失败1条", text(row, R.id.tvResultMsg));
		assertEquals("已处理", text(row, R.id.tvStatus));
		// The row's id text is the key both detail screens take as "dairyId".
		String id = text(row, R.id.tvId);

		lvDiary.performItemClick(row, 0, 0);
		Intent next = shadowOf(diary).getNextStartedActivity();
		assertEquals(id, next.getStringExtra("dairyId"));
		UploadLogDetailsActivity page = Robolectric.buildActivity(UploadLogDetailsActivity.class, next).setup().get();
		// The failure page address is the getscanfaillog.aspx base with Id set to the row's id.
		assertEquals("http://portal.example/Api/getscanfaillog.aspx?Id=" + id,
				shadowOf((WebView) page.findViewById(R.id.wvLog)).getLastLoadedUrl());

		// Built from its own intent carrying only dairyId, not from one the list started.
		final UploadDiaryDetailsActivity details = Robolectric.buildActivity(UploadDiaryDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UploadDiaryDetailsActivity.class)
						.putExtra("dairyId", id)).setup().get();
		assertTrue(AppTestHelper.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Polls tvContent through the decor view until the loaded failure text appears.
				return text(details.getWindow().getDecorView(), R.id.tvContent)
						.equals("60000000001203000000000000099：编码不存在");
			}
		}, 10000));
	}

	@Test
	public void uploadRecordShowsBothTabs() {
		UploadLogActivity log = Robolectric.buildActivity(UploadLogActivity.class).setup().get();
		ViewPager vp0 = (ViewPager) log.findViewById(R.id.vp0);
		TextView tvUploaded = (TextView) log.findViewById(R.id.tvUploaded);
		TextView tvUploadLog = (TextView) log.findViewById(R.id.tvUploadLog);
		ListView uploaded = (ListView) vp0.getChildAt(0).findViewById(R.id.lvIdcodes);
		// The first tab's list holds 10 rows right after setup, with no wait.
		assertEquals(10, uploaded.getAdapter().getCount());

		tvUploadLog.performClick();
		assertEquals(1, vp0.getCurrentItem());
		// The selected tab turns white and the other takes c_9df0fd.
		assertEquals(log.getResources().getColor(R.color.white), tvUploadLog.getCurrentTextColor());
		assertEquals(log.getResources().getColor(R.color.c_9df0fd), tvUploaded.getCurrentTextColor());
		ListView logs = (ListView) vp0.getChildAt(1).findViewById(R.id.lvIdcodes);
		assertEquals(10, logs.getAdapter().getCount());

		log.findViewById(R.id.ivBack).performClick();
		// The back arrow finishes the screen.
		assertTrue(log.isFinishing());
	}

	/** A finger drags the pager nearly a whole page on: the tab line spans the second tab. */
	static void tabLineFollowsTheSwipe(Activity screen, int secondTab) {
		ViewPager vp0 = (ViewPager) screen.findViewById(R.id.vp0);
		View line = screen.findViewById(R.id.id_tab_line);
		View tab = screen.findViewById(secondTab);
		vp0.beginFakeDrag();
		// fakeDragBy moves the content by pixels; width 320 gives -319, one pixel short of a full
		// page toward the second tab.
		vp0.fakeDragBy(1 - vp0.getWidth());
		// Advancing 100 ms runs the scroll callbacks that move the line.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		int[] lineAt = new int[2], tabAt = new int[2];
		line.getLocationOnScreen(lineAt);
		tab.getLocationOnScreen(tabAt);
		assertEquals(tab.getWidth(), line.getWidth());
		// The line must match the tab's width and sit within 2 px of its left edge.
		assertTrue(lineAt[0] + " under " + tabAt[0], Math.abs(lineAt[0] - tabAt[0]) <= 2);
		vp0.endFakeDrag();
	}

	@Test
	public void theTabLineFollowsASwipe() {
		tabLineFollowsTheSwipe(Robolectric.buildActivity(UploadLogActivity.class).setup().get(), R.id.tvUploadLog);
	}

	@Test
	public void popShowsOverTheLockScreen() {
		PopActivity pop = Robolectric.buildActivity(PopActivity.class).setup().get();
		int flags = pop.getWindow().getAttributes().flags;
		// Both FLAG_SHOW_WHEN_LOCKED and FLAG_TURN_SCREEN_ON must be set, and the content view
		// holds exactly one child.
		assertTrue((flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON) != 0);
		assertEquals(1, ((ViewGroup) pop.findViewById(android.R.id.content)).getChildCount());
	}
}
