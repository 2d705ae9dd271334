/*
 * Hands out one shared fixed pool of ten threads, created on the first getExecutorInstance() call
 * and returned as is on later calls.
 */
package com.lorritra.library.utility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
	
	private static ExecutorService mExecutorService;
	
	private ThreadUtils() {
		
	}
	
	public static ExecutorService getExecutorInstance() {
		if (mExecutorService == null) {
			mExecutorService = Executors.newFixedThreadPool(10);
		}
		return mExecutorService;
	}
}
