/*
 * Appends query parameters to a URL, joining with "&" when the URL already has a "?" and with "?"
 * otherwise. The map forms first build a parameter string through MapHelper, using utf-8 by
 * default.
 */
package com.lorritra.library.utility;

import java.util.Map;

public class UrlHelper {

	public static String addParams(String url, String params) {
		if (!StringHelper.isNullOrEmpty(params)) {
			if (url == null) {
				url = "";
			}

			// Example: "a?x=1" plus "y=2" gives "a?x=1&y=2", "a" gives "a?y=2", and a null url
			// gives "?y=2".
			if (url.contains("?")) {
				url += "&" + params;
			} else {
				url += "?" + params;
			}
		}
		return url;
	}

	public static String addParams(String url, Map<String, String> params) {
		return addParams(url, params, "utf-8");
	}

	public static String addParams(String url, Map<String, String> params,
			String encoding) {
		String p = MapHelper.toUrlParams(params, encoding);
		return addParams(url, p);
	}
}
