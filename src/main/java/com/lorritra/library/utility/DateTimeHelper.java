/*
 * Formats a date by pattern in the default locale, creating a new SimpleDateFormat on each call so
 * that no formatter is shared across threads.
 */
package com.lorritra.library.utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeHelper {

	public static String formatDate(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}
}
