/*
 * Whole-string checks for digits only and for the shape of an 11-digit mobile number.
 */
package com.lorritra.library.utility;

import java.util.regex.Pattern;

public class RegexHelper {
	private static final Pattern NUMBER = Pattern.compile("[0-9]+");
	// 11位手机号，以1开头，第二位3-9
	private static final Pattern PHONE = Pattern.compile("1[3-9][0-9]{9}");

	public static boolean isNumber(String s) {
		// matches() needs the full string to match, so "12a" and "" both fail.
		return s != null && NUMBER.matcher(s).matches();
	}

	public static boolean isValidPhoneNO(String s) {
		return s != null && PHONE.matcher(s).matches();
	}
}
