/*
 * Code variant with no behavior: every getter returns null, codeVerify rejects every code, and
 * save neither stores anything nor calls the listener.
 */
package com.lorritra.mobilephone.syngenta.support.code;

import android.os.Bundle;

public class YtypeCode extends Code {

	private static final long serialVersionUID = 1L;

	@Override
	public String getProductId(String code) {
		return null;

	}

	@Override
	public String getBatch(String code) {
		return null;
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
		return false;
	}

	@Override
	public void save(final Bundle bundle, final DataChangeListener dateChangeListener) {
	}

}
