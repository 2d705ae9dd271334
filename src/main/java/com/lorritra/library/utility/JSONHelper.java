/*
 * Null-tolerant wrappers over org.json. The getters return null, an empty array, "" or -1 instead
 * of throwing when the input is null, malformed or lacks the key.
 */
package com.lorritra.library.utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json 的安全读写：对象为空或键不存在时不抛异常
 */
public class JSONHelper {

	/** 不是JSON对象时返回null */
	public static JSONObject getJSONObject(String json) {
		if (json == null) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	public static JSONObject getJSONObject(JSONArray arr, int index) {
		// optJSONObject gives null for an index out of range or for an element that is not an
		// object.
		return arr == null ? null : arr.optJSONObject(index);
	}

	/** 不是JSON数组时返回空数组 */
	public static JSONArray getJSONArray(String json) {
		if (json != null) {
			try {
				return new JSONArray(json);
			} catch (JSONException e) {
			}
		}
		// A fresh empty array lets callers loop without a null check.
		return new JSONArray();
	}

	/** 数字、对象和数组都以文本返回，没有的键返回"" */
	public static String getString(JSONObject o, String key) {
		Object value = getObject(o, key);
		return value == null ? "" : value.toString();
	}

	/** 没有的键返回-1 */
	public static int getInt(JSONObject o, String key) {
		// A stored -1 cannot be told apart from a missing key.
		return o == null ? -1 : o.optInt(key, -1);
	}

	public static Object getObject(JSONObject o, String key) {
		if (o == null || key == null) {
			return null;
		}
		Object value = o.opt(key);
		// JSON null is mapped to Java null, so getString returns "" for it.
		return value == JSONObject.NULL ? null : value;
	}

	public static void put(JSONObject o, String key, Object value) {
		try {
			// o must not be null; unlike the getters, this method has no null check.
			o.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
