/*
 * Called at a WheelView's first drag move and again after it snaps to rest.
 */
package com.lorritra.library.view.wheel.utility;

import com.lorritra.library.view.wheel.view.WheelView;

/**
 * 滚轮开始拖动和停稳的监听
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
