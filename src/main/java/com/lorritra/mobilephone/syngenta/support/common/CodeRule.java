/*
 * Cuts scanned code strings by fixed character indices and reorders the fields of 30-character
 * codes. Every getPosition method delegates to getPositionStr with two POSITION constants.
 */
package com.lorritra.mobilephone.syngenta.support.common;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.lorritra.library.utility.RegexHelper;
import com.lorritra.library.utility.StringHelper;

@SuppressLint("NewApi")
public class CodeRule {

	 public static final int POSITION_0 = 0;
	 public static final int POSITION_1 = 1;
	 public static final int POSITION_2 = 2;
	 public static final int POSITION_3 = 3;
	 public static final int POSITION_4 = 4;
	 public static final int POSITION_5 = 5;
	 public static final int POSITION_6 = 6;
	 public static final int POSITION_7 = 7;
	 public static final int POSITION_8 = 8;
	 public static final int POSITION_9 = 9;
	 public static final int POSITION_10 = 10;
	 public static final int POSITION_11 = 11;
	 public static final int POSITION_12 = 12;
	 public static final int POSITION_13 = 13;
	 public static final int POSITION_14 = 14;
	 public static final int POSITION_15 = 15;
	 public static final int POSITION_16 = 16;
	 public static final int POSITION_17 = 17;
	 public static final int POSITION_18 = 18;
	 public static final int POSITION_19 = 19;
	 public static final int POSITION_20 = 20;
	 public static final int POSITION_21 = 21;
	 public static final int POSITION_22 = 22;
	 public static final int POSITION_23 = 23;
	 public static final int POSITION_24 = 24;
	 public static final int POSITION_25 = 25;
	 public static final int POSITION_26 = 26;
	 public static final int POSITION_27 = 27;
	 public static final int POSITION_28 = 28;
	 public static final int POSITION_29 = 29;
	public final String position_1_2 = "";
	public final String position_3_12 = "";
	public final String position_13_18 = "";
	public final String position_19_24 = "";
	public final String position_19_21 = "";
	public final String position_25_29 = "";
	/**
	 * The two accepted code lengths; isRightLength accepts exactly these two values.
	 */
	public static final int CODE_LENGTH = 30;
	public static final int CODE_LENGTH_NEW = 14;
	
	

	/**
	 * A null code throws NullPointerException here.
	 */
	public static boolean isRightLength(String code) {
		return code.length() == CODE_LENGTH || code.length() == CODE_LENGTH_NEW;
	}
	/**
	 * 获取首位
	 */
	public static String getPosition0_1(String code) {
		int startIndex = POSITION_0;
		int endIndex = POSITION_1;
		return getPositionStr(code, startIndex, endIndex);
	}

	public static String getPosition1_2(String code) {
		// The end index is exclusive, so this returns indices 1 and 2.
		int startIndex = POSITION_1;
		int endIndex = POSITION_3;
		return getPositionStr(code, startIndex, endIndex);
	}
	/**
	 * 获取批次号
	 */
	public static String getPosition1_10(String code) {
		// Returns the nine characters at indices 1–9; for "A123456789…" it gives "123456789".
		int startIndex = POSITION_1;
		int endIndex = POSITION_10;
		return getPositionStr(code, startIndex, endIndex);
	}

	public static String getPosition3_12(String code) {
		int startIndex = POSITION_3;
		int endIndex = POSITION_12;
		return getPositionStr(code, startIndex, endIndex);
	}

	/**
	 * 获取产品编码(30位编码)
	 */
	public static String getPosition11_14(String code) {
		// Returns the three characters at indices 11–13.
		int startIndex = POSITION_11;
		int endIndex = POSITION_14;
		return getPositionStr(code, startIndex, endIndex);
	}
	
	
	public static String getPosition13_18(String code) {
		int startIndex = POSITION_13;
		int endIndex = POSITION_18;
		return getPositionStr(code, startIndex, endIndex);
	}

	public static String getPosition19_21(String code) {
		int startIndex = POSITION_19;
		int endIndex = POSITION_21;
		return getPositionStr(code, startIndex, endIndex);
	}

	public static String getPosition19_24(String code) {
		int startIndex = POSITION_19;
		int endIndex = POSITION_24;
		return getPositionStr(code, startIndex, endIndex);
	}

	public static String getPosition22_27(String code) {
		int startIndex = POSITION_22;
		int endIndex = POSITION_27;
		return getPositionStr(code, startIndex, endIndex);
	}

	public static String getPositionStr(String code, int startIndex, int endIndex) {
		// The end index is exclusive, so each getPositionX_Y returns indices X through Y−1; a code
		// shorter than endIndex throws StringIndexOutOfBoundsException.
		return code.substring(startIndex, endIndex);
	}
	
	
	
	/**
	 * 将扫描到的30位编码按首字母规则调整字段顺序，14位编码原样返回，其他长度返回空串
	 */
	public static String transferScanCode(String code) {
		String result = "";
		if (code.length() == CodeRule.CODE_LENGTH_NEW
				|| code.length() == CodeRule.CODE_LENGTH) {
			// Length is already 14 or 30 here, so the emptiness checks always pass; a 14-character
			// code is returned without looking at its first letter.
			if (!TextUtils.isEmpty(code) && code.length() == CodeRule.CODE_LENGTH_NEW) {
				result = code;
			} else if (!StringHelper.isNullOrEmpty(code)) {
				String firtLetter = code.substring(0, 1);
				if (firtLetter.equals("B")) {
					String fourthString = code.substring(3,
							3 + 1);
					// If index 3 is not a digit, the code is returned unchanged.
					if (!RegexHelper.isNumber(fourthString)) {
						result = code;
					} else {
						// Keeps indices 0–2, then indices 15–24 (10), then 3–14 (12), then 25–29
						// (5): 3+10+12+5 = 30, so the length is preserved and the two middle
						// blocks swap places.
						result = code.substring(0, 3) + code.substring(3 + 12, 3 + 22)
								+ code.substring(3, 3 + 12)
								+ code.substring(3 + 22);
					}

				} else if (firtLetter.equals("C")) {
					String fourthString = code.substring(3,
							3 + 1);
					if (!RegexHelper.isNumber(fourthString)) {
						result = code;
					} else {
						// Indices 0–2, then 18–27 (10), then 3–17 (15), then 28–29 (2), which
						// again totals 30.
						result = code.substring(0, 3) + code.substring(3 + 15, 3 + 25)
								+ code.substring(3, 3 + 15)
								+ code.substring(3 + 25);
					}

				} else if (firtLetter.equals("X") || firtLetter.equals("W")
						|| firtLetter.equals("H")) {
					String last10 = code.substring(20);
					// If index 20 is a digit, the code is returned unchanged.
					if (RegexHelper.isNumber(last10
							.substring(0, 1))) {
						result = code;
					} else {
						String secondString = code.substring(
								1, 1 + 1);
						if (!RegexHelper.isNumber(secondString)) {
							result = code;
						} else {
							// Moves the last ten characters to just after the first letter; for
							// "X" plus 19 digits plus "ABCDEFGHIJ", the result is "XABCDEFGHIJ"
							// plus the 19 digits.
							result = code.substring(0, 1) + code.substring(20)
									+ code.substring(1, 20);
						}
					}
				} else {
					// Any other first letter leaves the code as it is.
					result = code;
				}
			}
		}
		return result;
	}
	
	
	
}
