/*
 * Checks the points query screen for two users. One user has a target and may see record details;
 * the other has neither. open logs in through the main screen's tile and sets the activity and elv
 * fields, which every other helper reads, so it must run first. fromNewYear changes the date range
 * and waits for the reloaded group count. group finds a record by name, and detailRow finds the
 * content view of an expanded record.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import static com.lorritra.mobilephone.syngenta.view.activity.ScreenDriver.click;
import static com.lorritra.mobilephone.syngenta.view.activity.ScreenDriver.text;
import static com.lorritra.mobilephone.syngenta.view.activity.ScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorritra.mobilephone.syngenta.AppTestHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.Integral;
import com.lorritra.mobilephone.syngenta.database.beans.User;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * The points screen against the replacement server: this year's total and target line of the
 * logged-in user, the records of a picked date range, a record's detail when the user may see it.
 */
@RunWith(RobolectricTestRunner.class)
public class IntegralQueryActivityTest {
	private IntegralQueryActivity activity;
	private ExpandableListView elv;

	@Before
	public void setUp() {
		AppTestHelper.startServer();
	}

	@After
	public void tearDown() {
		AppTestHelper.stopServer();
	}

	/** Logs in and taps the main screen's points tile; the points screen started with its intent. */
	private void open(String user) {
		// tap returns the intent the points tile started, and the screen is built from that
		// intent.
		activity = ScreenDriver.start(IntegralQueryActivity.class,
				ScreenDriver.tap(ScreenDriver.main(user), R.id.tvIntegralQuery, IntegralQueryActivity.class));
		elv = (ExpandableListView) activity.findViewById(R.id.elvIntegral);
	}

	/** Picks January 1st of this year as the start date, as a user does in the date dialog. */
	private void fromNewYear(final int records) {
		click(activity, R.id.tvStartDate);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(Calendar.getInstance().get(Calendar.YEAR), 0, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return elv.getExpandableListAdapter().getGroupCount() == records;
			}
		});
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "-01-01", text(activity, R.id.tvStartDate));
	}

	/**
	 * Linear search by Integral name; a missing name fails the test with that name, not with a bad
	 * index.
	 */
	private int group(String name) {
		for (int i = 0; i < elv.getExpandableListAdapter().getGroupCount(); i++) {
			if (name.equals(((Integral) elv.getExpandableListAdapter().getGroup(i)).getName())) {
				return i;
			}
		}
		throw new AssertionError("no " + name);
	}

	/**
	 * Returns the first TextView with id tvContent among the views under elv, or null when no
	 * child row has been drawn.
	 */
	private TextView detailRow() {
		for (TextView tv : ScreenDriver.views(elv, TextView.class)) {
			if (tv.getId() == R.id.tvContent) {
				return tv;
			}
		}
		return null;
	}

	@Test
	public void showsTotalTargetRecordsAndDetail() {
		open("store01");
		User user = MyApp.getmUser();
		// The total is formatted with "###,###", so 1234 shows as 1,234. The test expects a target
		// of 5000, so a total of 1200 would read 距离目标还差3800分.
		int total = Integer.parseInt(user.getCuryearinte());
		assertEquals(new DecimalFormat("###,###").format(total), text(activity, R.id.tvTotalIntegral));
		assertEquals("距离目标还差" + (5000 - total) + "分", text(activity, R.id.tvTragetIntegral));
		assertEquals(user.getShowtxt(), text(activity, R.id.tv_target_before));
		// Waits for the first load, made with the default range, before the range is changed.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return elv.getExpandableListAdapter().getGroupCount() > 0;
			}
		});

		fromNewYear(4);
		// The group is clicked by its flat list position, as a tap would be, which expands it.
		elv.performItemClick(null, elv.getFlatListPosition(
				ExpandableListView.getPackedPositionForGroup(group("签到积分"))), 0);
		assertTrue(elv.isGroupExpanded(group("签到积分")));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return detailRow() != null && detailRow().getText().length() > 0;
			}
		});
		assertEquals("签到积分 5分：每日签到", detailRow().getText().toString());
	}

	@Test
	public void withoutTargetOrDetailRights() {
		open("store02");
		// store02 has no target set, so the target line shows 暂未设置目标积分.
		assertEquals("暂未设置目标积分", text(activity, R.id.tvTragetIntegral));
		fromNewYear(1);
		// For this user, tapping the only record gives it no child rows.
		elv.performItemClick(null, 0, 0);
		assertEquals(0, elv.getExpandableListAdapter().getChildrenCount(0));
		// The condition is never true, so this only waits out the 300 timeout, giving a late
		// detail load time to appear before the check for no detail row.
		AppTestHelper.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return false;
			}
		}, 300);
		assertEquals(null, detailRow());
	}
}
