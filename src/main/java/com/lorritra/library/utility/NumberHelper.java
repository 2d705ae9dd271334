/*
 * Converts loosely typed values, such as boxed numbers or text with thousands separators, to
 * double, int or long, falling back to a default (0 in the one-argument forms) for null, empty or
 * unparseable input. Known boxed types are unboxed or narrowed directly; anything else goes
 * through toString(), has its commas stripped and is parsed by Double.parseDouble.
 */
package com.lorritra.library.utility;

public class NumberHelper {

	public static double toDouble(Object obj) {
		return toDouble(obj, 0);
	}

	public static double toDouble(Object obj, double defaultValue) {
		if (obj == null) {
			return defaultValue;
		}
		if (obj instanceof Double) {
			return (Double) obj;
		}

		String value = obj.toString();

		if (!"".equals(value)) {
			// Commas are removed so "1,234.5" parses as 1234.5; a parse failure falls through to
			// the default.
			String number = value.replace(",", "");
			try {
				return Double.parseDouble(number);
			} catch (RuntimeException e) {
			}
		}

		return defaultValue;
	}

	public static int toInt(Object obj) {
		return toInt(obj, 0);
	}

	public static int toInt(Object obj, int defaultValue) {
		if (obj == null) {
			return defaultValue;
		}

		if (obj instanceof Integer) {
			return (Integer) obj;
		}
		if (obj instanceof Long) {
			// A Long narrows by dropping its high bits, while the string path below clamps
			// instead.
			return ((Long) obj).intValue();
		}
		if (obj instanceof Double) {
			return ((Double) obj).intValue();
		}

		String value = obj.toString();

		if (!"".equals(value)) {
			String number = value.replace(",", "");
			try {
				// Parsing as double and then casting truncates toward zero, so "1,234.9" gives
				// 1234, and values beyond int range clamp to Integer.MAX_VALUE or MIN_VALUE.
				return (int) Double.parseDouble(number);
			} catch (RuntimeException e) {
			}
		}

		return defaultValue;
	}

	public static long toLong(Object obj) {
		return toLong(obj, 0);
	}

	public static long toLong(Object obj, long defaultValue) {
		if (obj == null) {
			return defaultValue;
		}

		if (obj instanceof Integer) {
			return (Integer) obj;
		}
		if (obj instanceof Long) {
			return (Long) obj;
		}
		if (obj instanceof Double) {
			return ((Double) obj).longValue();
		}

		String value = obj.toString();

		if (!"".equals(value)) {
			String number = value.replace(",", "");
			try {
				return (long) Double.parseDouble(number);
			} catch (RuntimeException e) {
			}
		}

		return defaultValue;
	}
}
