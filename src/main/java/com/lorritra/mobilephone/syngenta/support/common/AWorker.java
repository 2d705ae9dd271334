/*
 * Adapts the library's AsyncWorker to this app: relative URLs are expanded through
 * MyApp.getFullUrl, and file uploads get MyApp's user parameters added to the target URL before
 * the base class sends them.
 */
package com.lorritra.mobilephone.syngenta.support.common;

import android.content.Context;

import com.lorritra.library.assist.AsyncWorker;
import com.lorritra.library.assist.Clouder;
import com.lorritra.library.utility.UrlHelper;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;

import java.io.File;
import java.util.Map;

public abstract class AWorker extends AsyncWorker {

	public AWorker(Context context) {
		super(context);
	}

	@Override
	public String convertUrl(String url) {
		return MyApp.getFullUrl(url);
	}

	@Override
	public Clouder.Result postFiles(String id, String targetUrl,
			Map<String, String> params, File[] files, String[] fileNameParams,
			Object tag) {
		return super.postFiles(id, UrlHelper.addParams(targetUrl,
				MyApp.getUserParams()), params, files, fileNameParams, tag);
	}

}
