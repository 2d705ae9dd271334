/*
 * Receives the unread-message broadcast. It stores the count carried in the intent, if there is
 * one, then asks MyApp for the header icon and pushes it to every monitor currently in the static
 * list. Screens join or leave by adding themselves to or removing themselves from monitorList.
 */
package com.lorritra.mobilephone.syngenta.support.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorritra.mobilephone.syngenta.support.app.MyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 未读消息广播：带 msgCount 时先保存该数，再把标题栏应显示的消息图标告诉所有已登记的界面。
 */
public class UnReadSmsReciver extends BroadcastReceiver {

	public static final String ACTION = "com.lorritra.mobilephone.syngenta.UNREAD_SMS";
	public static final String EXTRA_MSG_COUNT = "msgCount";

	/**
	 * Shared static list with no locking. Monitors that are never removed keep receiving updates
	 * and stay reachable from here.
	 */
	public static List<UnReadSmsMonitor> monitorList = new ArrayList<UnReadSmsMonitor>();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra(EXTRA_MSG_COUNT)) {
			// A broadcast without the extra leaves the stored count unchanged but still refreshes
			// every icon.
			MyApp.shared.saveValueByKey("msgCount", intent.getStringExtra(EXTRA_MSG_COUNT));
		}
		int drawable = MyApp.getDrawable();
		// Iterates over a copy, so a monitor can remove itself inside changeImg without breaking
		// the loop.
		for (UnReadSmsMonitor monitor : new ArrayList<UnReadSmsMonitor>(monitorList)) {
			monitor.changeImg(drawable);
		}
	}

	public interface UnReadSmsMonitor {
		void changeImg(int drawable);
	}
}
