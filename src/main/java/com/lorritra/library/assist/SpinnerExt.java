/*
 * Pairs a stored value with its display text; toString returns the text, so adapters display it.
 */
package com.lorritra.library.assist;

/**
 * 下拉项：值和显示文字
 */
public class SpinnerExt {
	private String value;
	private String text;

	public SpinnerExt(String value, String text) {
		this.value = value;
		this.text = text;
	}

	public String getValue() {
		return value;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return text;
	}
}
