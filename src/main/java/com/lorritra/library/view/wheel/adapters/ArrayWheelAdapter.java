/*
 * Wheel adapter over a fixed array that shows each element's toString in the plain centered
 * default TextView.
 */
package com.lorritra.library.view.wheel.adapters;

import android.content.Context;

/**
 * 数组数据的滚轮项
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private T[] items;

	public ArrayWheelAdapter(Context ctx, T[] items) {
		super(ctx, 0, 0);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		T item = items[index];
		// A null element shows as empty text.
		return item == null ? "" : item.toString();
	}
}
