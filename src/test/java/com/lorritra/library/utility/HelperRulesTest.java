/*
 * Robolectric tests for several library helpers. They check how UrlHelper encodes query
 * parameters, how SpinnerHelper selects spinner items by value, how AutoLayout scales sizes from
 * XML exactly once, and where ImageHelper draws badge text.
 */
package com.lorritra.library.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.auto_layout_lib.AutoLayout;
import com.example.auto_layout_lib.AutoLinearLayout;
import com.lorritra.library.R;
import com.lorritra.library.assist.ArrayAdapter;
import com.lorritra.library.assist.SpinnerExt;
import com.lorritra.library.view.LorritraSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {
	@Test
	public void urlParamsAreEncodedAndAnEmptyMapLeavesTheUrl() {
		// LinkedHashMap keeps insertion order, so the expected URL is deterministic.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("n", "张 三");
		params.put("t", "a&b");
		// The URL already has '?', so the parameters are appended with '&'. The space becomes '+',
		// '&' becomes %26, and Chinese becomes UTF-8 percent bytes.
		assertEquals("http://h/a?x=1&n=%E5%BC%A0+%E4%B8%89&t=a%26b", UrlHelper.addParams("http://h/a?x=1", params));
		// A null map and an empty map both leave the URL exactly as given, with no '?' added.
		assertEquals("http://h/a", UrlHelper.addParams("http://h/a", (Map<String, String>) null));
		assertEquals("http://h/a", UrlHelper.addParams("http://h/a", new LinkedHashMap<String, String>()));
	}

	@Test
	public void spinnersShowTheTextOfTheMatchingValue() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<SpinnerExt> areas = Arrays.asList(new SpinnerExt("0", "请选择所属区域"), new SpinnerExt("31", "上海"));
		Spinner spinner = new Spinner(activity);
		spinner.setAdapter(new ArrayAdapter<SpinnerExt>(activity, R.layout.lorritra_spinner_dropdown_item_1line, areas));
		// Matches SpinnerExt by value, so "31" selects position 1 and its label is shown.
		SpinnerHelper.setSelectedValue(spinner, "31");
		assertEquals(1, spinner.getSelectedItemPosition());
		assertEquals("上海", ((TextView) spinner.getAdapter().getView(1, null, spinner)).getText().toString());

		LorritraSpinner<SpinnerExt> ls = new LorritraSpinner<SpinnerExt>(activity);
		ls.setAdapter(new ArrayAdapter<SpinnerExt>(activity, R.layout.lorritra_spinner_dropdown_item_1line, areas));
		SpinnerHelper.setSelectedValue(ls, "31");
		assertEquals("上海", ls.getText().toString());
		// Setting a value programmatically must not open the dropdown.
		assertFalse(ls.isPopupShowing());
		assertTrue(SpinnerHelper.existsValue(ls, "0"));
		assertFalse(SpinnerHelper.existsValue(ls, "99"));
	}

	@Test
	public void autoLayoutScalesXmlSizesOnceAndLeavesCodeSetSizes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		float scale = AutoLayout.getScale(activity, AutoLayout.DESIGN_WIDTH);
		AutoLinearLayout all = new AutoLinearLayout(activity);
		// the attribute is read through the hand-written R (0x7f010013)
		AutoLinearLayout.LayoutParams lp = all.generateLayoutParams(Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.layout_width, "90px").addAttribute(android.R.attr.layout_height, "wrap_content")
				.addAttribute(com.example.auto_layout_lib.R.attr.layout_auto_textSizeBaseWidth, "360").build());
		// The 90px width is scaled and rounded: with scale 1.5 it becomes 135.
		assertEquals(Math.round(90 * scale), lp.width);
		TextView tv = new TextView(activity);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);
		all.addView(tv, lp);
		View tab = new View(activity);
		// A copy of lp whose width is then set in code, which the layout must leave at 100.
		all.addView(tab, new AutoLinearLayout.LayoutParams(lp));
		((AutoLinearLayout.LayoutParams) tab.getLayoutParams()).width = 100;
		all.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.AT_MOST), 0);
		// Measured twice so that a second scaling would show up as 18·scale² in the text-size
		// assert.
		all.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.AT_MOST), 0);
		assertEquals(18 * scale, tv.getTextSize(), 0.01);
		assertEquals(100, tab.getLayoutParams().width);

		LinearLayout root = new LinearLayout(activity);
		TextView title = new TextView(activity);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36);
		root.addView(title, new LinearLayout.LayoutParams(180, 60));
		activity.setContentView(root);
		AutoLayout.getInstance().auto(activity);
		// Applied twice on the same activity, which again must not scale twice.
		AutoLayout.getInstance().auto(activity);
		assertEquals(Math.round(180 * scale), title.getLayoutParams().width);
		assertEquals(36 * scale, title.getTextSize(), 0.01);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void badgeTextIsDrawnInsideItsCircle() {
		Bitmap src = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		src.eraseColor(Color.WHITE);
		Paint text = new Paint();
		text.setColor(Color.BLACK);
		text.setTextSize(20);
		Paint back = new Paint();
		back.setColor(Color.RED);
		Bitmap out = ImageHelper.drawTextCircle(src, "8", text, back);
		// the circle sits in the top-right corner; the digit's dark pixels centre on it
		float diameter = Math.max(text.measureText("8"), text.descent() - text.ascent()) + 4;
		int dark = 0;
		long sumY = 0;
		for (int y = 0; y < 60; y++) {
			for (int x = 0; x < 60; x++) {
				// Red below 100 picks only the black text, since both the white background and the
				// red circle have a red value of 255.
				if (Color.red(out.getPixel(x, y)) < 100) {
					dark++;
					sumY += y;
				}
			}
		}
		assertTrue(dark > 10);
		assertEquals(diameter / 2, (float) sumY / dark, 3);
	}
}
