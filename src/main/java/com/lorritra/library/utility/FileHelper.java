/*
 * File transfer and file system helpers. uploadFileByHttp1 streams text fields and files as
 * multipart/form-data, and downloadFile saves a GET response to disk. Both reuse CloudHelper's
 * open for URL encoding and timeouts, and the upload also uses its readResponse. Text is written
 * as UTF-8 and byte copying goes through copy. Failures are logged and reported as null or false
 * instead of thrown.
 */
package com.lorritra.library.utility;

import android.content.Context;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.UUID;

public class FileHelper {
	private static final String TAG = "FileHelper";
	private static final String CHARSET = "UTF-8";

	/**
	 * 上传的一个文件
	 */
	public static class FormFile {
		/**
		 * These private fields are read directly by the outer class when it writes the part
		 * headers.
		 */
		private String fileName;
		private File file;
		private String parameterName;
		private String contentType;

		public FormFile(String fileName, File file, String parameterName, String contentType) {
			this.fileName = fileName;
			this.file = file;
			this.parameterName = parameterName;
			this.contentType = contentType;
		}
	}

	/**
	 * multipart/form-data 方式 POST 参数和文件（files 可以为null），返回响应内容；失败时返回null
	 */
	public static String uploadFileByHttp1(String url, Map<String, String> params, FormFile[] files) {
		// A random boundary makes it unlikely that the same text appears inside the uploaded data.
		String boundary = "----LorritraBoundary" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = null;
		try {
			conn = CloudHelper.open(url, CHARSET);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// The total length is not known in advance, so the body is sent in 8192-byte chunks.
			conn.setChunkedStreamingMode(8192);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Each field part is a boundary line, headers, a blank line, the value and a
					// CRLF; a null value is sent as empty. For example, {a=1} gives the boundary,
					// the Content-Disposition and Content-Type lines, an empty line, then 1.
					writeText(out, "--" + boundary + "\r\n"
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n"
							+ "Content-Type: text/plain; charset=" + CHARSET + "\r\n\r\n"
							+ (entry.getValue() == null ? "" : entry.getValue()) + "\r\n");
				}
			}
			if (files != null) {
				for (FormFile formFile : files) {
					writeText(out, "--" + boundary + "\r\n"
							+ "Content-Disposition: form-data; name=\"" + formFile.parameterName
							+ "\"; filename=\"" + formFile.fileName + "\"\r\n"
							+ "Content-Type: " + formFile.contentType + "\r\n\r\n");
					// File bytes are streamed, not loaded whole. A missing file throws, and the
					// whole upload then returns null.
					InputStream in = new FileInputStream(formFile.file);
					try {
						copy(in, out);
					} finally {
						in.close();
					}
					writeText(out, "\r\n");
				}
			}
			// The closing boundary has two trailing dashes and ends the body.
			writeText(out, "--" + boundary + "--\r\n");
			out.close();
			return CloudHelper.readResponse(conn, CHARSET);
		} catch (IOException e) {
			Log.e(TAG, url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * GET 下载到 dirPath/fileName（目录不存在时创建）；encoding 是地址里中文的编码
	 */
	public static boolean downloadFile(String dirPath, String fileName, String url, String encoding) {
		HttpURLConnection conn = null;
		File file = new File(dirPath, fileName);
		boolean writing = false;
		try {
			conn = CloudHelper.open(url, encoding);
			// The status is checked before anything is created, so a non-200 reply leaves no file
			// or directory behind.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, url + " -> HTTP " + conn.getResponseCode());
				return false;
			}
			new File(dirPath).mkdirs();
			InputStream in = conn.getInputStream();
			// This flag is set before the file is opened, so any failure from here on deletes
			// whatever was written.
			writing = true;
			// An existing file with the same name is overwritten.
			OutputStream out = new FileOutputStream(file);
			try {
				copy(in, out);
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, url, e);
			// 不留下载了一半的文件
			if (writing) {
				file.delete();
			}
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 地址或路径的最后一段（不含 ? 之后的参数）
	 */
	public static String getFileName(String urlOrPath) {
		if (urlOrPath == null) {
			return "";
		}
		String path = urlOrPath;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		// lastIndexOf gives -1 when there is no separator, so the whole string is kept. For
		// example, a/b.jpg?x=1 becomes b.jpg, a\b.jpg also gives b.jpg, and a trailing slash
		// yields "".
		int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(slash + 1);
	}

	/**
	 * 复制文件，目标目录不存在时创建
	 */
	public static boolean copyFile(String oldPath, String newPath) {
		File newFile = new File(newPath);
		// A bare file name has no parent, so no directory is created.
		if (newFile.getParentFile() != null) {
			newFile.getParentFile().mkdirs();
		}
		try {
			InputStream in = new FileInputStream(oldPath);
			// The target is overwritten if it already exists.
			OutputStream out = new FileOutputStream(newFile);
			try {
				copy(in, out);
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, oldPath + " -> " + newPath, e);
			return false;
		}
	}

	/**
	 * 追加写入 getFilesDir() 下的文件
	 */
	public static void writeFileWithModeAppend(Context ctx, String fileName, String content) {
		try {
			// MODE_APPEND creates the private file if needed and adds to its end. Write errors are
			// logged, not thrown.
			OutputStream out = ctx.openFileOutput(fileName, Context.MODE_APPEND);
			try {
				out.write(content.getBytes(CHARSET));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, fileName, e);
		}
	}

	private static void writeText(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(CHARSET));
	}

	/**
	 * Neither stream is closed here; each caller closes its own.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
