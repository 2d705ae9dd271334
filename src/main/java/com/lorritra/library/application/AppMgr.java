/*
 * Holds one process-wide instance with a stack of activities; addActivity pushes each activity in
 * the order it is registered.
 */
package com.lorritra.library.application;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面管理：登记打开的界面
 */
public class AppMgr {
	private static AppMgr instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	private AppMgr() {
	}

	public static synchronized AppMgr getInstance() {
		if (instance == null) {
			instance = new AppMgr();
		}
		return instance;
	}

	public void addActivity(Activity a) {
		activityStack.add(a);
	}
}
