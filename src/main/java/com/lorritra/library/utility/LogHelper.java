/*
 * Writes an error line made of a timestamp, class.method and the message to Logcat, and can also
 * append it to a per-day file in a folder on external storage.
 */
package com.lorritra.library.utility;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

public class LogHelper {
	private static final String TAG = "LorritraLog";
	// SD卡上的日志目录
	private static final String LOG_FOLDER = "/LorritraLog/";

	/**
	 * 输出错误日志；toFile 为 true 时同时追加到 SD 卡日志文件（没有 SD 卡时只输出到 Logcat）
	 */
	public static void exportLog(String className, String methodName, String message, boolean toFile) {
		String line = String.format("%s %s.%s: %s", DateTimeHelper.formatDate("yyyy-MM-dd HH:mm:ss", new Date()),
				className, methodName, message);
		Log.e(TAG, line);
		String root = CommonHelper.getExternalStoragePath();
		// An empty path means storage is not mounted, so the line goes to Logcat only.
		if (!toFile || root.equals("")) {
			return;
		}
		// Each day has its own file, named yyyyMMdd.log.
		File file = new File(root + LOG_FOLDER + DateTimeHelper.formatDate("yyyyMMdd", new Date()) + ".log");
		file.getParentFile().mkdirs();
		Writer writer = null;
		try {
			// The file is opened in append mode, and each line ends with CRLF.
			writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			writer.write(line + "\r\n");
		} catch (IOException e) {
			Log.e(TAG, "write log failed", e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
