/*
 * A dropdown chooser built on AutoCompleteTextView. It cannot take focus for typing, and a click
 * lists every adapter item instead of only those matching the shown text.
 */
package com.lorritra.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.lorritra.library.assist.ArrayAdapter;

/**
 * 下拉选择框：显示选中项的文字（prompt），点击弹出全部选项
 */
public class LorritraSpinner<T> extends AutoCompleteTextView {
	private boolean popupEnabled = true;

	public LorritraSpinner(Context context) {
		this(context, null);
	}

	public LorritraSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(false);
		// A threshold of 1 lets the dropdown open for any non-empty text.
		setThreshold(1);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupEnabled && getAdapter() != null) {
					// 显示全部选项，不按已显示的文字过滤
					getAdapter().getFilter().filter(null);
					showDropDown();
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public ArrayAdapter<T> getAdapter() {
		// An adapter of any other type makes this cast fail.
		return (ArrayAdapter<T>) super.getAdapter();
	}

	/**
	 * 关闭时代码设置文字不会弹出下拉框
	 */
	public void setPopupEnabled(boolean enabled) {
		popupEnabled = enabled;
		// Integer.MAX_VALUE is a text length that is never reached, so filtering never opens the
		// popup.
		setThreshold(enabled ? 1 : Integer.MAX_VALUE);
		if (!enabled) {
			dismissDropDown();
		}
	}

	public void setPrompt(CharSequence prompt) {
		setText(prompt);
	}
}
