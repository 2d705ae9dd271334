/*
 * Formats an Integer with a DecimalFormat pattern; TYPE_MONEY_INTEGER turns 1234567 into 1,234,567
 * using the default locale's grouping separator.
 */
package com.lorritra.mobilephone.syngenta.support.common;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FormatUtil {
	
	private static NumberFormat format;
	public static final String TYPE_MONEY_INTEGER = "###,###";
	
	/**
	 * 格式化数据
	 * @param type 格式化类型
	 * @param data 要格式化的数据
	 */
	public static String format(String type, Integer data) {
		format = new DecimalFormat(type);
		return format.format(data); 
	}
}
