/*
 * Builds a URL query or form body from a map, in the map's iteration order.
 */
package com.lorritra.library.utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class MapHelper {

	/**
	 * 转成 k=v&k2=v2，键和值按 encoding 编码；空的 Map 返回""
	 */
	public static String toUrlParams(Map<String, String> params, String encoding) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Keys and values are URL-encoded and null becomes "". For example, a=null then n="x
			// y" in UTF-8 gives a=&n=x+y.
			sb.append(encode(entry.getKey(), encoding)).append('=').append(encode(entry.getValue(), encoding));
		}
		return sb.toString();
	}

	private static String encode(String s, String encoding) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, encoding);
		} catch (UnsupportedEncodingException e) {
			// The error is wrapped as unchecked, so callers get an exception instead of a null
			// result.
			throw new IllegalArgumentException(encoding, e);
		}
	}
}
