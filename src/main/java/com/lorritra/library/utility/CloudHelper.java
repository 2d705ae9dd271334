/*
 * Blocking HTTP POST helpers that build a form-encoded body, send it and return the response text,
 * or null on failure. Both public methods go through post, which uses open for URL encoding and
 * timeouts and readResponse to accept only status 200. FileHelper reuses open and readResponse.
 * The one charset argument encodes the URL, the parameters and the body, and also decodes the
 * response.
 */
package com.lorritra.library.utility;

import android.util.Log;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 同步的 HTTP 请求（在工作线程里调用）
 */
public class CloudHelper {
	private static final String TAG = "CloudHelper";
	/**
	 * Milliseconds: 15 s to connect and 30 s per read.
	 */
	static final int CONNECT_TIMEOUT = 15000;
	static final int READ_TIMEOUT = 30000;

	/**
	 * 表单方式 POST，返回响应内容；失败时返回null
	 */
	public static String getStringDataOfCloudByPost(String url, List<NameValuePair> params, String charset) {
		StringBuilder body = new StringBuilder();
		try {
			if (params != null) {
				for (NameValuePair pair : params) {
					if (body.length() > 0) {
						body.append('&');
					}
					// Each name is always followed by '='. A null value leaves it bare, so a pair
					// with no value sends "name=".
					body.append(URLEncoder.encode(pair.getName(), charset)).append('=');
					if (pair.getValue() != null) {
						body.append(URLEncoder.encode(pair.getValue(), charset));
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, url, e);
			return null;
		}
		// With no params the body is empty but is still posted.
		return post(url, body.toString(), charset);
	}

	public static String getStringDataOfCloudByPostMap(String url, Map<String, String> params, String charset) {
		// An unsupported charset here surfaces as an IllegalArgumentException from MapHelper, not
		// as a null return.
		return post(url, MapHelper.toUrlParams(params, charset), charset);
	}

	private static String post(String url, String body, String charset) {
		HttpURLConnection conn = null;
		try {
			conn = open(url, charset);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
			byte[] data = body.getBytes(charset);
			// The body length is known, so it is sent with a fixed Content-Length instead of being
			// buffered.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			return readResponse(conn, charset);
		} catch (IOException e) {
			Log.e(TAG, url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	static HttpURLConnection open(String url, String charset) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url, charset)).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	/**
	 * 200 时返回响应内容，否则返回null
	 */
	static String readResponse(HttpURLConnection conn, String charset) throws IOException {
		// Any other status code, 201 and 204 included, gives null.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			Log.e(TAG, conn.getURL() + " -> HTTP " + conn.getResponseCode());
			return null;
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			// The response is decoded once from all its bytes, so a multi-byte character split
			// across two reads still comes out whole.
			return bytes.toString(charset);
		} finally {
			in.close();
		}
	}

	/**
	 * 地址里的中文、空格等字符按 charset 转成 %XX，其余不变
	 */
	static String encodeUrl(String url, String charset) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Control characters, space, non-ASCII characters and the listed symbols are escaped.
			// '%' is not escaped, so an already escaped URL passes through unchanged.
			if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
				int end = i + 1;
				// A surrogate pair is encoded together so the charset sees one whole character.
				if (Character.isHighSurrogate(c) && end < url.length()) {
					end++;
				}
				for (byte b : url.substring(i, end).getBytes(charset)) {
					// Each byte becomes %XX in upper case; a space, for example, gives %20.
					sb.append(String.format("%%%02X", b & 0xff));
				}
				i = end - 1;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
