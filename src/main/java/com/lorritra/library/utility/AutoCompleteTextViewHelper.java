/*
 * Sets the text of an AutoCompleteTextView whose adapter holds SpinnerExt items, either by item
 * value, by index or directly. The suggestion popup is suppressed while the text changes.
 */
package com.lorritra.library.utility;

import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.lorritra.library.assist.SpinnerExt;

/**
 * 支持弹出控件的辅助类
 */
public class AutoCompleteTextViewHelper {

    public static void setPopupEnabled(AutoCompleteTextView actvText, boolean isPopup) {
        if (isPopup) {
            // With threshold 1, suggestions appear after one character. With Integer.MAX_VALUE no
            // text is long enough, so the popup stays closed.
            actvText.setThreshold(1);
        } else {
            actvText.setThreshold(Integer.MAX_VALUE);
        }
    }

    @SuppressWarnings("unchecked")
    public static void showValue(AutoCompleteTextView actvText, String value) {
        ArrayAdapter<SpinnerExt> adapter = (ArrayAdapter<SpinnerExt>) actvText.getAdapter();
        int k = adapter.getCount();
        // Shows the text of the first item whose value equals the given one. If nothing matches,
        // the field keeps its text.
        for (int i = 0; i < k; i++) {
            SpinnerExt item = adapter.getItem(i);
            if (equals(value, item.getValue())) {
                showText(actvText, item.getText());
                break;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static void showIndex(AutoCompleteTextView actvText, int index) {
        ArrayAdapter<SpinnerExt> adapter = (ArrayAdapter<SpinnerExt>) actvText.getAdapter();
        // index must be within the adapter's count.
        SpinnerExt item = adapter.getItem(index);
        showText(actvText, item.getText());
    }

    public static void showText(AutoCompleteTextView actvText, String text) {
        setPopupEnabled(actvText, false);
        actvText.setText(text);
        setPopupEnabled(actvText, true);
    }

    private static boolean equals(String v1, String v2) {
        return (v1 == null) ? (v2 == null) : v1.equals(v2);
    }
}
