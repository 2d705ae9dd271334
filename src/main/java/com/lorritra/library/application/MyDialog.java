/*
 * Static helpers for a short toast, one shared progress dialog and a date picker preset to today.
 */
package com.lorritra.library.application;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Calendar;

/**
 * 提示框、进度框和日期框
 */
public class MyDialog {
	// 共用的进度框，dismissProgressDialog 关闭它
	private static ProgressDialog progressDialog;

	public static void showToast(Context ctx, String text) {
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}

	public static void showProgressDialog(Context ctx, String title, String message) {
		// Closing the old dialog first means this class keeps at most one progress dialog on
		// screen.
		dismissProgressDialog();
		progressDialog = new ProgressDialog(ctx);
		if (!TextUtils.isEmpty(title)) {
			progressDialog.setTitle(title);
		}
		progressDialog.setMessage(message);
		// A touch outside does not close the dialog; the back key is not blocked here.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	public static void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The field is cleared even when the dialog is not showing, so a later call with nothing
		// open does nothing.
		progressDialog = null;
	}

	/**
	 * 默认选中今天，由调用者 show()
	 */
	public static DatePickerDialog showDatePickerDialog(Context ctx, DatePickerDialog.OnDateSetListener l) {
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, which is the same form the dialog expects.
		return new DatePickerDialog(ctx, l, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
	}
}
