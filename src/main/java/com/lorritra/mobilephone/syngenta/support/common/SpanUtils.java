/*
 * Builds a SpannableString over the whole text with an underline and a foreground colour parsed
 * from a colour string.
 */
package com.lorritra.mobilephone.syngenta.support.common;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

/**
 * 文字样式。
 */
public class SpanUtils {

	/**
	 * 带下划线、指定颜色（如 "#77b800"）的文字
	 */
	public static SpannableString getUnderLine(String text, String color) {
		SpannableString span = new SpannableString(text);
		span.setSpan(new UnderlineSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse. Both
		// spans are exclusive at each end, so text inserted at either edge is not styled.
		span.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, text.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
}
