/*
 * Keeps a thread-safe set of in-progress keys: start adds a key, finish removes it, and waitFinish
 * polls until it is gone. Starting the same key twice still needs only one finish.
 */
package com.lorritra.library.assist;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SyncManager {
	private Set<Object> set;

	public SyncManager() {
		set = Collections.synchronizedSet(new HashSet<Object>());
	}

	public void start(Object object) {
		set.add(object);
	}

	public void finish(Object object) {
		set.remove(object);
	}

	public boolean isFinished(Object object) {
		return !set.contains(object);
	}

	public boolean waitFinish(Object object) {
		return waitFinish(object, 0);
	}

	/**
	 * Polls every 100 ms, and a timeout of zero or less waits indefinitely; with 250 it gives up
	 * after three sleeps (300 ms) and returns false. An interrupt is printed and polling
	 * continues.
	 */
	public boolean waitFinish(Object object, long timeout) {
		boolean rs = false;
		long time = 0;
		while (true) {
			rs = isFinished(object);
			if (rs) {
				break;
			} else {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (timeout <= 0) {
					continue;
				}
				time += 100;
				if (time >= timeout) {
					rs = false;
					break;
				}
			}
		}
		return rs;
	}

}
