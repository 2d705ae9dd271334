/*
 * Finds spinner items by a string value, either to select that item or to report whether one
 * exists. It works with a plain Spinner backed by an Android ArrayAdapter of SpinnerExt items, or
 * with a LorritraSpinner using the library's own adapter. Each method scans items in adapter order
 * and stops at the first match, and the null-aware equals lets a null value match a null item
 * value.
 */
package com.lorritra.library.utility;

import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.lorritra.library.assist.SpinnerExt;
import com.lorritra.library.view.LorritraSpinner;

public class SpinnerHelper {

	/**
	 * The adapter cast is unchecked, so the spinner's adapter must hold SpinnerExt items; when
	 * nothing matches, the selection stays unchanged.
	 */
	public static void setSelectedValue(Spinner spinner, String value) {
		@SuppressWarnings("unchecked")
		ArrayAdapter<SpinnerExt> adapter = (ArrayAdapter<SpinnerExt>) spinner
				.getAdapter();

		int k = adapter.getCount();

		for (int i = 0; i < k; i++) {
			if (equals(value, adapter.getItem(i).getValue())) {

				spinner.setSelection(i, true);

				break;
			}
		}
	}

	public static boolean existsValue(Spinner spinner, String value) {
		boolean isExist = false;
		@SuppressWarnings("unchecked")
		ArrayAdapter<SpinnerExt> adapter = (ArrayAdapter<SpinnerExt>) spinner
				.getAdapter();

		int k = adapter.getCount();

		for (int i = 0; i < k; i++) {
			// This overload compares against the item's toString() rather than getValue().
			if (equals(value, adapter.getItem(i).toString())) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	public static <T> boolean existsValue(LorritraSpinner<T> spinner, String value) {
		boolean isExist = false;
		
		com.lorritra.library.assist.ArrayAdapter<T> adapter = spinner.getAdapter();

		int k = adapter.getCount();

		for (int i = 0; i < k; i++) {
			// Items are cast to SpinnerExt, so at runtime the elements must be SpinnerExt or a
			// subtype.
			if (equals(value, ((SpinnerExt) adapter.getItem(i)).getValue())) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	public static <T> void setSelectedValue(LorritraSpinner<T> spinner, String value) {
		com.lorritra.library.assist.ArrayAdapter<T> adapter = spinner.getAdapter();

		int k = adapter.getCount();

		for (int i = 0; i < k; i++) {
			if (equals(value, ((SpinnerExt) adapter.getItem(i)).getValue())) {
				// Marks the match by putting its text in the prompt, with the popup turned off
				// while the prompt changes and turned back on afterwards.
				spinner.setPopupEnabled(false);
				spinner.setPrompt(((SpinnerExt) adapter.getItem(i)).getText());
				spinner.setPopupEnabled(true);
				break;
			}
		}
	}

	private static boolean equals(String v1, String v2) {
		return (v1 == null) ? (v2 == null) : v1.equals(v2);
	}
}
