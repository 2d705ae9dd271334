/*
 * Hosts BusinessQuestionFragment in a bare FragmentActivity and taps the phone entry; with no SIM
 * set up in the test environment, the tap ends in the no-SIM toast.
 */
package com.lorritra.mobilephone.syngenta.view.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import com.lorritra.mobilephone.syngenta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The business question tab, hosted as the question screen's pager hosts it. */
@RunWith(RobolectricTestRunner.class)
public class BusinessQuestionFragmentTest {

	@Test
	public void phoneEntryTellsThatNoSimCardWasFound() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		BusinessQuestionFragment fragment = new BusinessQuestionFragment();
		// commitNow attaches the fragment synchronously, so getView is non-null on the next line.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

		fragment.getView().findViewById(R.id.tvPhone).performClick();
		assertEquals("未检测到SIM卡", ShadowToast.getTextOfLatestToast());
	}
}
