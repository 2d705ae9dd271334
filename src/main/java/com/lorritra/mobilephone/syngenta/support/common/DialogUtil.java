/*
 * Builds three kinds of dialog. A message dialog and a single-line input dialog report the
 * positive button through the DialogCallBack supplied when the object was made, and their cancel
 * buttons just close without calling back. A static bottom sheet shows a given layout across the
 * full width and returns the Dialog to the caller.
 */
package com.lorritra.mobilephone.syngenta.support.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.lorritra.mobilephone.syngenta.R;

/**
 * 确认框、单输入框和底部弹出框；确认后通过 DialogCallBack 回调。
 */
public class DialogUtil {

	private Context mContext;
	/**
	 * One callback serves both dialog methods of this instance, so confirmEvent alone cannot tell
	 * which dialog was confirmed.
	 */
	private DialogCallBack mCallBack;

	public DialogUtil(Context context, DialogCallBack callBack) {
		mContext = context;
		mCallBack = callBack;
	}

	/**
	 * 带“确定”“取消”的提示框；confirmText 为空时按钮为“确定”，确定后回调 confirmEvent("")
	 */
	public void showOneTvOneButtonDialog(String title, String confirmText, String message) {
		new AlertDialog.Builder(mContext)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(TextUtils.isEmpty(confirmText) ? "确定" : confirmText,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// No value is reported; the empty string only signals that the
								// user confirmed.
								mCallBack.confirmEvent("");
							}
						})
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * 带一个输入框的对话框，预填 defaultText；确定后回调 confirmEvent(输入的文字)
	 */
	public void showOneEtOneButtonDialog(String title, String defaultText, String hint) {
		final EditText etInput = new EditText(mContext);
		// Gives the programmatic field a resource id, so it has a known id like a field inflated
		// from XML.
		etInput.setId(R.id.etDialogInput);
		etInput.setSingleLine();
		etInput.setHint(hint);
		etInput.setText(defaultText);
		new AlertDialog.Builder(mContext)
				.setTitle(title)
				.setView(etInput)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Leading and trailing spaces are dropped: "  ab " arrives as "ab", and a
						// blank field arrives as "".
						mCallBack.confirmEvent(etInput.getText().toString().trim());
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * 显示在屏幕底部、占满宽度的对话框，内容为 layoutResId；返回该对话框供调用方查找控件和关闭
	 */
	public static Dialog showBottomDialog(Context context, int layoutResId) {
		// The theme comes from the CoreBottomDialog style.
		Dialog dialog = new Dialog(context, R.style.CoreBottomDialog);
		dialog.setContentView(layoutResId);
		// Tapping outside the content dismisses the sheet.
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Overrides the dialog's default width, so the sheet spans the whole screen width while
		// its height follows the content.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
		// Returned so the caller can find the layout's views and dismiss the sheet itself.
		return dialog;
	}

	public interface DialogCallBack {
		void confirmEvent(String returnMsg);
	}
}
