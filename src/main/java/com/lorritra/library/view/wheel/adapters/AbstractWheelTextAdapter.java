/*
 * Turns indexed text from subclasses into item views for WheelView. Subclasses supply
 * getItemsCount and getItemText. getItem then builds a view, or reuses convertView, and writes the
 * text into it.
 */
package com.lorritra.library.view.wheel.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮的文字项：itemResource 为0时每项是一个 TextView，否则加载该布局并把文字放进 itemTextResource
 */
public abstract class AbstractWheelTextAdapter {
	// 默认项的文字大小（sp）和最小高度（dp）
	private static final int DEFAULT_TEXT_SIZE = 18;
	private static final int DEFAULT_ITEM_HEIGHT = 40;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResource;
	protected int itemTextResource;
	// 0 表示不改文字大小
	private int textSize;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
		inflater = LayoutInflater.from(context);
	}

	public void setItemTextResource(int id) {
		itemTextResource = id;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public abstract int getItemsCount();

	public abstract CharSequence getItemText(int index);

	public View getItem(int index, View convertView, ViewGroup parent) {
		// An out-of-range index returns null rather than throwing.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = convertView;
		if (view == null) {
			if (itemResource == 0) {
				TextView tv = new TextView(context);
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(Color.BLACK);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
				// The minimum height is 40 dp converted to pixels, e.g. 80 px at density 2.0, the
				// same as WheelView's fallback row height.
				tv.setMinHeight((int) (DEFAULT_ITEM_HEIGHT * context.getResources().getDisplayMetrics().density));
				tv.setMaxLines(1);
				view = tv;
			} else {
				view = inflater.inflate(itemResource, parent, false);
			}
		}
		// With itemTextResource 0, the whole item view must itself be a TextView. Otherwise an id
		// that is not found leaves textView null, and the item keeps whatever text it had.
		TextView textView = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
		if (textView != null) {
			textView.setText(getItemText(index));
			// Only a positive size overrides the default 18 sp or the inflated layout's own size.
			if (textSize > 0) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			}
		}
		return view;
	}
}
