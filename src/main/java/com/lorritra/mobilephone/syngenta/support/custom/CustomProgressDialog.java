/*
 * Keeps at most one loading dialog at a time through a single static holder. Each createDialog
 * first closes whatever dialog the holder still references, then builds an untitled dialog from
 * the progress layout with the given text. It shows that dialog and stores it in the holder.
 * dismissDialog clears the holder before closing the dialog.
 */
package com.lorritra.mobilephone.syngenta.support.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.lorritra.mobilephone.syngenta.R;

/**
 * 全局共用的一个加载框：createDialog 显示，dismissDialog 关闭（未显示时调用无影响）。
 */
public class CustomProgressDialog {

    private static final CustomProgressDialog customProgressDialog = new CustomProgressDialog();
    private Dialog mDialog;

    private CustomProgressDialog() {
    }

    public static CustomProgressDialog getCustomProgressDialog() {
        return customProgressDialog;
    }

    public static void createDialog(Context context) {
        createDialog(context, context.getString(R.string.progress_loading));
    }

    public static void createDialog(Context context, String message) {
        // Closing first makes a new dialog replace the previous one instead of stacking on top of
        // it.
        dismissDialog();
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.core_progress_dialog);
        ((TextView) dialog.findViewById(R.id.tvLoadingMsg)).setText(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        customProgressDialog.mDialog = dialog;
    }

    public static void dismissDialog() {
        Dialog dialog = customProgressDialog.mDialog;
        // The field is cleared before dismissing, so a second dismissDialog call finds nothing to
        // close.
        customProgressDialog.mDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // 所属界面已关闭
            }
        }
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }
}
