package com.lorritra.mobilephone.syngenta.support.common;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈：压入打开的界面，弹出（关闭）当前界面，或关闭全部界面。
 */
public class ScreenManager {

	private static ScreenManager instance;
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
		removeFinished();
		activityStack.push(activity);
	}

	/**
	 * 先移除已关闭的界面，再关闭并移除栈顶仍打开的（当前）界面
	 */
	public void popActivity() {
		removeFinished();
		if (!activityStack.isEmpty()) {
			finish(activityStack.pop());
		}
	}

	public void popAllActivity() {
		while (!activityStack.isEmpty()) {
			finish(activityStack.pop());
		}
	}

	/**
	 * 关闭除 cls 类以外的全部界面
	 */
	public void popAllActivityExceptOne(Class<?> cls) {
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity activity = activityStack.get(i);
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
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}
}
