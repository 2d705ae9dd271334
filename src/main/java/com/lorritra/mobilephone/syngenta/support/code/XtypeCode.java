/*
 * Checks and stores scanned codes through one shared instance. codeVerify rejects a code with a
 * toast if its length is wrong, it was already scanned, or no product matches it. save builds and
 * stores an Idcode on a pool thread, then passes it through mHandler so the listener and the
 * success toast run on the handler's thread.
 */
package com.lorritra.mobilephone.syngenta.support.code;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorritra.library.application.MyDialog;
import com.lorritra.mobilephone.syngenta.database.beans.Idcode;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.common.CodeRule;

public class XtypeCode extends Code {

	private static XtypeCode mXtypeCode;
	private Context mContext;
	private DataChangeListener mDateChangeListener;
	private static final long serialVersionUID = 1L;
	/**
	 * Built without a Looper argument, so it is bound to the thread that creates the instance;
	 * notifyChange and the toast run there, not on the pool thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			mDateChangeListener.notifyChange((Idcode) msg.obj);
			MyDialog.showToast(mContext, "新增成功");
			return false;
		}
	});

	private XtypeCode(Context context) {
		mContext = context;
	}

	/**
	 * Only the first call's context is kept; contexts passed later are ignored.
	 */
	public static synchronized XtypeCode getInstance(Context context) {
		if (mXtypeCode == null) {
			synchronized (XtypeCode.class) {
				if (mXtypeCode == null) {
					mXtypeCode = new XtypeCode(context);
				}
			}
		}
		return mXtypeCode;
	}

	@Override
	public String getProductId(String code) {
		String productNo = "";
		// A 14-character code gives indices 1–3; any other length is treated as 30 characters and
		// gives indices 11–13.
		if (code.length() == CodeRule.CODE_LENGTH_NEW) {
			// 14位编码
			productNo = code.substring(1, 4);
		} else {
			// 30位编码
			productNo = CodeRule.getPosition11_14(code);
		}
		return productNo;

	}

	@Override
	public String getBatch(String code) {
		return CodeRule.getPosition1_10(code);
	}

	@Override
	public String getLogistCode(String code) {
		return null;
	}

	@Override
	public String getProudctDate(String code) {
		return null;
	}

	@Override
	public boolean codeVerify(String code) {
		boolean isRight = true;
		// The checks stop at the first failure, so only one toast shows; the inherited checks use
		// the stored context.
		if (!isRightLength(code)) {
			isRight = false;
			MyDialog.showToast(mContext, "请扫描正确的编码");
		} else if (isExist(mContext, code)) {
			isRight = false;
			MyDialog.showToast(mContext, "请不要重复扫描该编码");
		} else if (getProductById(mContext, code) == null) {
			isRight = false;
			MyDialog.showToast(mContext, "无法识别该编码对应的产品");
		}
		return isRight;
	}

	@Override
	public void save(final Bundle bundle, final DataChangeListener listener) {
		MyApp.getExecutorInstance().execute(new Runnable() {
			@Override
			public void run() {
				Idcode idCode = createIdcode(mContext, bundle);
				saveIdcode(mContext, idCode);
				// Set before sendMessage so that handleMessage reads this call's listener.
				mDateChangeListener = listener;
				mHandler.sendMessage(Message.obtain(mHandler, 1, idCode));

			}
		});
	}

}
