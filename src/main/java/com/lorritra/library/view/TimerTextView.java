/*
 * Countdown label that holds days, hours, minutes and seconds, counts them down by one second per
 * tick and shows them with localized unit strings. setTimes takes the time either as an array or
 * as the gap from now to an end date string. beginRun starts a one-second loop posted on the view,
 * and stopRun ends it at the next tick. Once the count passes zero the day field reaches -1 and
 * the finish text is shown.
 */
package com.lorritra.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorritra.library.R;
import com.lorritra.library.utility.CommonHelper;
import com.lorritra.library.utility.LogHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimerTextView extends TextView implements Runnable {
	private long mday;
	private long mhour;
	private long mmin;
	private long msecond;
	private boolean run = false;

	public TimerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The array order is days, hours, minutes, seconds, so it needs at least four elements.
	 */
	public void setTimes(long[] times) {
		mday = times[0];
		mhour = times[1];
		mmin = times[2];
		msecond = times[3];
	}

	/**
	 * Subtracts one second with borrowing: 1d 0h 0m 0s becomes 0d 23h 59m 59s, and 0d 0h 0m 0s
	 * becomes day -1, which run() treats as finished.
	 */
	private void ComputeTime() {
		msecond--;
		if (msecond < 0) {
			mmin--;
			msecond = 59;
			if (mmin < 0) {
				mmin = 59;
				mhour--;
				if(mhour<0){
					mhour = 23;
					mday--;
				}
			}
		}
	}

	public boolean isRun() {
		return run;
	}

	/**
	 * Removes any pending tick before running at once, so only one loop stays posted.
	 */
	public void beginRun() {
		run = true;
		removeCallbacks(this);
		run();
	}

	public void stopRun() {
		run = false;
	}

	@Override
	public void run() {
		if (run) {
			// The count drops before display, so the first value shown is one second below what
			// was set.
			ComputeTime();
			String strTime;
			if (mday != -1) {
				strTime = (mday + getResources().getString(R.string.textview_days) + mhour + getResources().getString(R.string.textview_hours) + mmin
						+ getResources().getString(R.string.textview_minutes) + msecond + getResources().getString(R.string.textview_seconds));
			} else {
				strTime = getResources().getString(R.string.text_buy) + getResources().getString(R.string.text_finish);
			}
			setText(strTime);
			postDelayed(this, 1000);
		} else {
			removeCallbacks(this);
  } 
 }
 
	public void setTimes(String endDate) {
		// The current time is formatted and reparsed with the same pattern, which drops
		// milliseconds so the difference is in whole seconds.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String nowDate = simpleDateFormat.format(new Date());
		try {
			Date end = dateFormat.parse(endDate);
			Date now = dateFormat.parse(nowDate);
			long differTime = end.getTime() - now.getTime();
			if (differTime > 0) {
				// Example: a difference of 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1
				// second.
				mday = differTime / (1000 * 60 * 60 * 24);
				mhour = (differTime - mday * (1000 * 60 * 60 * 24))
						/ (1000 * 60 * 60);
				mmin = (differTime - mday * (1000 * 60 * 60 * 24) - mhour
						* (1000 * 60 * 60))
						/ (1000 * 60);
				msecond = (differTime - mday * (1000 * 60 * 60 * 24) - mhour
						* (1000 * 60 * 60) - mmin * (1000 * 60)) / 1000;
			} else {
				// An end date that is now or past gives all zeros, so the next tick goes straight
				// to the finish text.
				mday = 0;
				mhour = 0;
				mmin = 0;
				msecond = 0;
			}
		} catch (Exception e) {
			// A parse failure is logged and leaves the previous fields unchanged.
			LogHelper.exportLog(CommonHelper.getCName(new Exception()),CommonHelper.getMName(new Exception()),e.getMessage(),true);
		}
	}

}
