/*
 * Draws a vertical picker from an AbstractWheelTextAdapter. It renders detached item views around
 * a highlighted center row, shifted by scrollingOffset. Drag moves feed doScroll directly. A fling
 * or a snap runs a Scroller, and a main-looper Handler passes its per-frame deltas to the same
 * doScroll, which changes currentItem each time the offset crosses a whole row. When a fling ends,
 * justify animates to the nearest row and then fires the finished callbacks. Change listeners hear
 * about every item passed during a scroll.
 */
package com.lorritra.library.view.wheel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.lorritra.library.view.wheel.adapters.AbstractWheelTextAdapter;
import com.lorritra.library.view.wheel.utility.OnWheelChangedListener;
import com.lorritra.library.view.wheel.utility.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：上下拖动或甩动选择，停下后对齐到最近的一项
 */
public class WheelView extends View {
	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int DEFAULT_ITEM_HEIGHT = 40;// dp
	private static final int FRAME_DELAY = 16;
	private static final int JUSTIFY_DURATION = 300;
	private static final int MSG_SCROLL = 0;
	private static final int MSG_JUSTIFY = 1;

	private AbstractWheelTextAdapter viewAdapter;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private int currentItem = 0;
	// 当前项偏离中心的像素，正数表示内容向下移（露出前面的项）
	private int scrollingOffset = 0;
	/**
	 * True from the first drag move until the snap ends; it keeps the start and finish callbacks
	 * from firing more than once.
	 */
	private boolean scrollingPerformed = false;
	private float lastTouchedY;
	/**
	 * Scroller Y at the previous frame. Each frame scrolls by the difference, so this is reset to
	 * 0 whenever a new scroller run starts at 0.
	 */
	private int lastScrollY;
	/**
	 * Row height in px; 0 means recompute it from item 0 on the next getItemHeight.
	 */
	private int itemHeight = 0;

	private Scroller scroller;
	private GestureDetector gestureDetector;
	// 项的视图不挂到窗口上，只用来测量和绘制
	private LinearLayout itemsParent;
	/**
	 * Cached item views by index, cleared when the adapter or the view size changes so they get
	 * rebuilt and measured again.
	 */
	private SparseArray<View> itemViews = new SparseArray<View>();
	private Paint linePaint;
	private Paint centerPaint;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		itemsParent = new LinearLayout(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				int max = Integer.MAX_VALUE / 2;
				// Scroller Y moves against the finger's velocity, and the handler scrolls by
				// lastScrollY minus Y, so the content follows the finger. The wide bounds leave
				// stopping at either end to the clamping in doScroll.
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -max, max);
				nextFrame(MSG_SCROLL);
				return true;
			}
		});
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(Color.parseColor("#FF8A00"));
		linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		centerPaint = new Paint();
		centerPaint.setColor(Color.parseColor("#22FF8A00"));
	}

	public void setVisibleItems(int count) {
		// The measured height depends on this count; values below 1 are treated as 1.
		visibleItems = count;
		requestLayout();
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		viewAdapter = adapter;
		// Cached views and the cached height belong to the old adapter; currentItem is left
		// unchanged.
		itemViews.clear();
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	public AbstractWheelTextAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 选中某项，立即通知改变监听
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Clamps into range, e.g. with 10 items, 15 becomes 9 and -3 becomes 0.
		index = Math.max(0, Math.min(index, count - 1));
		// The offset is dropped even when the index does not change, so a caller that needs a
		// partial offset must set it afterwards, as doScroll does.
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private View getItemView(int index) {
		View view = itemViews.get(index);
		if (view == null) {
			view = viewAdapter.getItem(index, null, itemsParent);
			itemViews.put(index, view);
		}
		// Before the first layout the width is 0, so items are measured at the screen width
		// instead.
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		// These views are never attached to a window, so they are measured and laid out by hand,
		// and again only when the width changes.
		if (view.getMeasuredWidth() != width) {
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		return view;
	}

	private int getItemHeight() {
		if (itemHeight == 0) {
			if (getItemsCount() > 0) {
				// Every row is assumed to be as tall as item 0.
				itemHeight = getItemView(0).getMeasuredHeight();
			}
			if (itemHeight == 0) {
				itemHeight = (int) (DEFAULT_ITEM_HEIGHT * getResources().getDisplayMetrics().density);
			}
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// E.g. 5 visible rows of 80 px request 400 px, subject to the parent's spec.
		int height = getItemHeight() * Math.max(visibleItems, 1);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		itemViews.clear();
		itemHeight = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int h = getItemHeight();
		int centerTop = (getHeight() - h) / 2;
		canvas.drawRect(0, centerTop, getWidth(), centerTop + h, centerPaint);
		if (count > 0) {
			// Covers the rows that reach the edges plus two spare on each side for rows slid in by
			// the offset. E.g. 500 / 100 / 2 + 2 draws current ±4.
			int half = getHeight() / h / 2 + 2;
			for (int i = currentItem - half; i <= currentItem + half; i++) {
				if (i < 0 || i >= count) {
					continue;
				}
				View view = getItemView(i);
				canvas.save();
				canvas.translate(0, centerTop + (i - currentItem) * h + scrollingOffset);
				view.draw(canvas);
				canvas.restore();
			}
		}
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true so the view keeps receiving the rest of the gesture even when it ignores
		// it.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchedY = event.getY();
			// A new touch stops any fling or snap in progress and drops its pending frame.
			scroller.forceFinished(true);
			handler.removeCallbacksAndMessages(null);
			break;
		case MotionEvent.ACTION_MOVE:
			startScrolling();
			doScroll((int) (event.getY() - lastTouchedY));
			lastTouchedY = event.getY();
			break;
		}
		// A fling makes the detector return true, and its animation snaps when done, so justify
		// runs here only after a plain release or cancel.
		if (!gestureDetector.onTouchEvent(event) && (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	private void startScrolling() {
		if (!scrollingPerformed) {
			scrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (scrollingPerformed) {
			scrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	/**
	 * 内容移动 delta 像素，越过半项以上的距离就换成相邻项
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int h = getItemHeight();
		int offset = scrollingOffset + delta;
		// Integer division truncates toward zero, so the item changes only after a whole row. E.g.
		// with h 100 and offset 250, pos becomes currentItem - 2 and 50 remains.
		int shift = offset / h;
		int pos = currentItem - shift;
		// At either end, shift shrinks to the rows actually available, and the leftover offset
		// past the end is then zeroed below.
		if (pos < 0) {
			shift = currentItem;
			pos = 0;
		} else if (pos >= count) {
			shift = currentItem - count + 1;
			pos = count - 1;
		}
		// setCurrentItem zeroes scrollingOffset and notifies change listeners, so the remainder
		// must be assigned after it.
		setCurrentItem(pos);
		scrollingOffset = offset - shift * h;
		// 到头后不再往外拉
		if ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
		}
		invalidate();
	}

	/**
	 * 对齐到最近的一项
	 */
	private void justify() {
		int h = getItemHeight();
		int distance;
		// Rounds to the nearest row. With h 100, offset 30 gives -30 back to the current row,
		// offset 70 gives +30 to reach the previous row, and offset -70 gives -30 to reach the
		// next one.
		if (Math.abs(scrollingOffset) <= h / 2) {
			distance = -scrollingOffset;
		} else if (scrollingOffset > 0) {
			distance = h - scrollingOffset;
		} else {
			distance = -h - scrollingOffset;
		}
		if (distance == 0) {
			finishScrolling();
			return;
		}
		lastScrollY = 0;
		// Scroller Y runs from 0 to -distance, which the handler turns into a total scroll of
		// +distance.
		scroller.startScroll(0, 0, 0, -distance, JUSTIFY_DURATION);
		nextFrame(MSG_JUSTIFY);
	}

	private void nextFrame(int what) {
		// Only one frame chain runs at a time, so a new fling or snap replaces any pending one.
		handler.removeCallbacksAndMessages(null);
		handler.sendEmptyMessageDelayed(what, FRAME_DELAY);
	}

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			boolean running = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			doScroll(lastScrollY - y);
			lastScrollY = y;
			// While the scroller runs, the same kind of frame is scheduled again. A finished fling
			// moves on to a snap, and a finished snap clears any leftover offset and reports the
			// end.
			if (running && !scroller.isFinished()) {
				nextFrame(msg.what);
			} else if (msg.what == MSG_SCROLL) {
				justify();
			} else {
				scrollingOffset = 0;
				invalidate();
				finishScrolling();
			}
		}
	};
}
