/*
 * Builds a random string of decimal digits of the requested length.
 */
package com.lorritra.mobilephone.syngenta.support.common;

import java.util.Random;

/**
 * 随机验证码。
 */
public class RandomUtil {

	// 只用数字，输入时与显示的文字逐字比较
	private static final String CHARS = "0123456789";
	private static final Random RANDOM = new Random();

	public static String randomCode(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			// Each position draws one of the 10 digits independently, so length 4 gives something
			// like "0739". A length of 0 or less returns "".
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
