/*
 * Exercises PopupWheelView's single, SpinnerExt, two-level and three-level wheels under
 * Robolectric. Each test builds a wheel against the TextView that setUp places in a fresh
 * activity. popup() then fetches the popup Robolectric recorded last and lays out its content at a
 * fixed 480x400, which gives the wheels a real size. The tests drag wheels with synthetic touch
 * events and check the preview text, the target text and the callbacks after confirming. popup()
 * must follow the init call that shows the popup, and drag() must follow popup(), because drag()
 * touches the wheel's centre.
 */
package com.lorritra.library.view.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorritra.library.R;
import com.lorritra.library.assist.SpinnerExt;
import com.lorritra.library.view.wheel.utility.OnWheelChangedListener;
import com.lorritra.library.view.wheel.view.PopupWheelView;
import com.lorritra.library.view.wheel.view.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupWheelViewTest {
	private Activity activity;
	/**
	 * Serves both as the anchor the popup is shown against and as the field the confirmed choice
	 * is written into.
	 */
	private TextView target;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so it can host views and
		// show popups.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		target = new TextView(activity);
		root.addView(target);
		activity.setContentView(root);
		// Runs the layout pass that setContentView posts, so target has a window and a size before
		// a popup anchors to it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Rows are 40dp high (popup_wheelview_*_item). */
	private int row() {
		// Converts the row height to pixels so drags can be measured in rows; at density 1.5 this
		// gives 60, and the cast truncates any fraction.
		return (int) (40 * activity.getResources().getDisplayMetrics().density);
	}

	private PopupWindow popup() {
		// Returns whichever popup was shown most recently, so the PopupWheelView init call must
		// come first in each test.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View content = popup.getContentView();
		// Exact specs give the wheels a nonzero size; without them getWidth() and getHeight() stay
		// 0 and drag() would touch at the corner.
		content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		content.layout(0, 0, 480, 400);
		return popup;
	}

	/** A finger drag of dy pixels, slow enough not to fling, then the wheel settles. */
	private static void drag(WheelView wheel, int dy) {
		// Every event reuses t as its down time, so the wheel reads them as one gesture.
		long t = SystemClock.uptimeMillis();
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves spaced 100 ms apart, each a tenth of dy further, so dy = -120 steps by -12
		// pixels each time.
		for (int i = 1; i <= 10; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		// A last move at the same position 600 ms later brings the tracked velocity to about zero,
		// so the release does not fling.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1700, MotionEvent.ACTION_UP, x, y + dy, 0));
		// Advancing the clock two seconds lets the settling scroll run to its end before the
		// caller reads the selection.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void draggingTheWheelAndConfirmingFillsTheTextView() {
		String[] crops = { "水稻", "小麦", "玉米", "大豆", "棉花" };
		new PopupWheelView(activity, target, target, crops).initViewWheel();
		PopupWindow popup = popup();
		WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.country);
		TextView preview = (TextView) popup.getContentView().findViewById(R.id.tv0);

		// up by two items and a bit: it settles on the nearest item
		drag(wheel, -row() * 2 - 5);
		// Two rows and 5 pixels up is nearer to index 2 than to index 3, so the wheel snaps back
		// by 5 pixels.
		assertEquals(2, wheel.getCurrentItem());
		assertEquals("玉米", preview.getText().toString());
		// pulling far past the end stops on the last item
		drag(wheel, -row() * 10);
		assertEquals("棉花", preview.getText().toString());

		// Confirming copies the previewed choice into target and dismisses the popup.
		popup.getContentView().findViewById(R.id.btnConfirm).performClick();
		assertEquals("棉花", target.getText().toString());
		assertFalse(popup.isShowing());
	}

	@Test
	public void spinnerExtWheelHandsTheChosenItemToTheCallback() {
		// Records every SpinnerExt the callback receives, in order.
		final List<SpinnerExt> picked = new ArrayList<SpinnerExt>();
		List<SpinnerExt> areas = Arrays.asList(new SpinnerExt("11", "北京"), new SpinnerExt("31", "上海"));
		new PopupWheelView(activity, target, areas, new PopupWheelView.WheelCallBack() {
			@Override
			public void dataInit(SpinnerExt spinnerExt) {
				picked.add(spinnerExt);
			}
		}).initWheel();
		PopupWindow popup = popup();
		WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.country);
		// One row up moves from the first area to the second, whose value is "31".
		drag(wheel, -row());
		popup.getContentView().findViewById(R.id.btnConfirm).performClick();
		assertEquals("31", picked.get(0).getValue());
	}

	/** A row of the wheel's adapter, measured as the wheel measures it. */
	private static TextView measuredRow(WheelView wheel, int index) {
		// Passing null as the convert view makes the adapter inflate a fresh row instead of
		// reusing one.
		View row = wheel.getViewAdapter().getItem(index, null, null);
		// Width is exact and height unspecified, so the row reports its natural height, as it does
		// inside the wheel.
		row.measure(View.MeasureSpec.makeMeasureSpec(wheel.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
		// A row may be the TextView itself or a container holding it under tvData; either way the
		// text view is returned.
		return row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.tvData);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theCityWheelRowsMeasureAndShowLikeTheProvinceRows() {
		String[] provinces = { "请选择", "浙江", "江苏" };
		String[][] cities = { { "-" }, { "杭州", "宁波" }, { "南京", "苏州", "无锡" } };
		new PopupWheelView(activity, target, target, provinces, cities).initDoubleWheel();
		PopupWindow popup = popup();
		WheelView province = (WheelView) popup.getContentView().findViewById(R.id.country);
		WheelView city = (WheelView) popup.getContentView().findViewById(R.id.city);
		drag(province, -row());
		drag(city, -row());
		popup.getContentView().findViewById(R.id.btnConfirm).performClick();
		// The confirmed text joins the province and the city with "-".
		assertEquals("江苏-苏州", target.getText().toString());

		// Province rows keep their text inside a container, so the whole row's height is read from
		// the text view's parent.
		int rowHeight = ((View) measuredRow(province, 0).getParent()).getMeasuredHeight();
		// The city wheel now holds the cities of the chosen province, cities[2], so each of its
		// rows is checked against that list.
		for (int i = 0; i < cities[2].length; i++) {
			TextView row = measuredRow(city, i);
			assertEquals(rowHeight, row.getMeasuredHeight());
			assertEquals(cities[2][i], row.getText().toString());
			// the name is laid out inside the row, not beside it
			float left = row.getLayout().getLineLeft(0) + row.getTotalPaddingLeft();
			assertTrue(left >= 0 && left + row.getLayout().getLineWidth(0) <= row.getWidth());
		}
	}

	@Test
	public void threeWheelsPreselectInCascadeAndJoinTheChoice() {
		String[] provinces = { "请选择", "江苏", "浙江" };
		String[][] cities = { { "-" }, { "请选择", "南京", "苏州" }, { "请选择", "杭州" } };
		String[][][] districts = { { { "-" } }, { { "-" }, { "请选择", "玄武", "鼓楼" }, { "请选择", "姑苏" } },
				{ { "-" }, { "请选择", "西湖" } } };
		View anchor = target;
		// initThree preselects by name, so each wheel starts on the named entry, and the preview
		// joins all three with "-".
		new PopupWheelView(activity, anchor, target, provinces, cities, districts).initThree("江苏", "苏州", "姑苏");
		PopupWindow popup = popup();
		TextView preview = (TextView) popup.getContentView().findViewById(R.id.tv0);
		assertEquals("江苏-苏州-姑苏", preview.getText().toString());

		// a change of the left wheel rebuilds the middle one at once and resets it
		WheelView city = (WheelView) popup.getContentView().findViewById(R.id.city);
		// Collects each new index the city wheel reports while it is being rebuilt.
		final List<Integer> changes = new ArrayList<Integer>();
		city.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				changes.add(newValue);
			}
		});
		WheelView province = (WheelView) popup.getContentView().findViewById(R.id.country);
		// One row up moves the province from index 1 to index 2.
		drag(province, -row());
		// Exactly one change, to index 0, shows that the city wheel was reset once, during the
		// drag rather than later.
		assertEquals(Arrays.asList(0), changes);
		assertEquals("杭州", city.getViewAdapter().getItemText(1));
		// With the city back on its first entry, the preview holds the province alone, and
		// confirming writes the same text.
		assertEquals("浙江", preview.getText().toString());

		popup.getContentView().findViewById(R.id.btnConfirm).performClick();
		assertEquals("浙江", target.getText().toString());
	}
}
