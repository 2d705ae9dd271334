/*
 * Chooses the code rule for a scanned string. A null or empty code returns null, and any other
 * code gets the XtypeCode instance.
 */
package com.lorritra.mobilephone.syngenta.support.code;

import android.content.Context;
import android.text.TextUtils;

/**
 * 按扫描到的编码选择编码规则；无法识别时返回 null。
 */
public class CodeFactory {

	public static Code create(Context context, String code) {
		if (TextUtils.isEmpty(code)) {
			return null;
		}
		// No format check happens here; whether the code is valid is left to the returned rule's
		// codeVerify.
		return XtypeCode.getInstance(context);
	}
}
