/*
 * Two emptiness checks: " " counts as empty for isEmpty but not for isNullOrEmpty.
 */
package com.lorritra.library.utility;

public class StringHelper {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * 空白字符也算空
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
