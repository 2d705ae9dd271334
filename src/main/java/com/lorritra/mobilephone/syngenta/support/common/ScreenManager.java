/*
 * Singleton stack of open Activities. Screens are pushed as they open. The pop methods remove
 * entries from the stack and call finish on each removed Activity that is not already finishing.
 * pushActivity first drops entries that are already finishing, so the stack stays close to the
 * screens that are still live.
 */
package com.lorritra.mobilephone.syngenta.support.common;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈：压入打开的界面，弹出（关闭）当前界面，或关闭全部界面。
 */
public class ScreenManager {

	private static ScreenManager instance;
	/**
	 * No synchronisation is added here, so the stack is meant to be used from the UI thread.
	 */
	private Stack<Activity> activityStack = new Stack<Activity>();

	private ScreenManager() {
	}

	public static synchronized ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		// Clears out finishing Activities before pushing, so that the top of the stack is a live
		// screen.
		removeFinished();
		activityStack.push(activity);
	}

	/**
	 * 关闭并移除栈顶（当前）界面；该界面已调用过 finish() 时只移除
	 */
	public void popActivity() {
		if (!activityStack.isEmpty()) {
			finish(activityStack.pop());
		}
	}

	/**
	 * 从栈中移除 activity 界面（若在栈中）并关闭它
	 */
	public void popActivity(Activity activity) {
		// remove leaves the stack unchanged if the activity is absent, but the activity is still
		// finished.
		activityStack.remove(activity);
		finish(activity);
	}

	public void popAllActivity() {
		// Pops from top to bottom, finishing the most recent screen first.
		while (!activityStack.isEmpty()) {
			finish(activityStack.pop());
		}
	}

	/**
	 * 关闭除 cls 类以外的全部界面
	 */
	public void popAllActivityExceptOne(Class<?> cls) {
		// Walks from the top down, so removing index i does not shift entries that have not been
		// checked yet.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity activity = activityStack.get(i);
			// Exact class comparison: a subclass of cls does not match and is closed as well.
			if (!activity.getClass().equals(cls)) {
				activityStack.remove(i);
				finish(activity);
			}
		}
	}

	// 已关闭的界面不再留在栈中
	private void removeFinished() {
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			if (activityStack.get(i).isFinishing()) {
				activityStack.remove(i);
			}
		}
	}

	private void finish(Activity activity) {
		// Skips Activities that are already finishing, so finish is not requested twice.
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}
}
