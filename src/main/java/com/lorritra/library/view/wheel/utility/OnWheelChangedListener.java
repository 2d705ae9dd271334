/*
 * Receives WheelView's previous and new selected index whenever the selection changes.
 */
package com.lorritra.library.view.wheel.utility;

import com.lorritra.library.view.wheel.view.WheelView;

/**
 * 滚轮选中项改变的监听
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
