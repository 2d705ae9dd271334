/*
 * Singleton that records caught exceptions. Each call logs the throwable, then appends a
 * timestamp, the device make, model and Android release, and the stack trace to a per-day file
 * under Crash on external storage. Nothing is written to a file when no external storage path is
 * available.
 */
package com.lorritra.mobilephone.syngenta.support.common;

import android.os.Build;
import android.util.Log;

import com.lorritra.library.utility.CommonHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 记录捕获到的异常：写入日志，并连同设备信息追加到 SD 卡 Crash 目录下当天的文件。
 */
public class CrashHandler {

	private static final String TAG = "CrashHandler";
	private static final String CRASH_FOLDER = "/Crash/";

	private static CrashHandler instance;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * Synchronized so that two threads reporting at once do not interleave lines in the same file.
	 */
	public synchronized void saveCatchInfo2File(Throwable ex) {
		Log.e(TAG, "caught", ex);
		String root = CommonHelper.getExternalStoragePath();
		// An empty path means no usable external storage; the exception has already been logged
		// above, so the method just returns.
		if (root.equals("")) {
			return;
		}
		Date now = new Date();
		File dir = new File(root + CRASH_FOLDER);
		// The date in the name makes every exception of one day go into the same file, named
		// crash-, then the eight-digit date, then .log.
		File file = new File(dir, "crash-" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(now) + ".log");
		PrintWriter writer = null;
		try {
			// Creates the Crash folder first, because FileWriter fails if the parent directory is
			// missing.
			dir.mkdirs();
			// Append mode keeps earlier entries of the same day.
			writer = new PrintWriter(new FileWriter(file, true));
			writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now) + " "
					+ Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
			ex.printStackTrace(writer);
			writer.println();
		} catch (Exception e) {
			Log.e(TAG, "write crash file", e);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
