/*
 * Shows the query result for a scanned code. It takes the "idCode" extra, strips a QR URL prefix,
 * URL-encodes the rest, and loads one of two query pages depending on the user type. The activity
 * registers with MyApp.screenManager on creation. Back walks the WebView history before popping
 * the activity. A load error replaces the WebView's parent contents with a network error layout.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.custom.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebViewActivity extends Activity {

	private WebView wvCommon;
	private Bundle mBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		// Pushed here and popped in onKeyDown when the WebView has no history left.
		MyApp.screenManager.pushActivity(this);
		initView();
		refreshPage();
	}

	protected void initView() {
		mBundle = getIntent().getExtras();
		// mBundle must be set before refreshPage, which reads the "idCode" extra from it.
		webViewConfig();
	}

	private void webViewConfig() {
		wvCommon = findViewById(R.id.wvCommon);
		wvCommon.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格,为0就是不给滚动条留空间，滚动条覆盖在网页上

		WebSettings webSetting = wvCommon.getSettings();

		// 允许缩放
		webSetting.setSupportZoom(true);
		webSetting.setUseWideViewPort(true);
		// 支持js
		webSetting.setJavaScriptEnabled(true);
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Zoom is allowed, but unlike UploadLogDetailsActivity the built-in zoom controls are
		// turned off.
		webSetting.setBuiltInZoomControls(false);
		webSetting.setLoadWithOverviewMode(true);

		wvCommon.setWebChromeClient(new WebChromeClient());
		wvCommon.setWebViewClient(new WebViewClient() {
			/**
			 * 多页面在同一个WebView中打开，而不是打开浏览器
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			/**
			 * 设置对话框
			 */
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Paired with dismissDialog in onPageFinished, once per page load.
				CustomProgressDialog.createDialog(WebViewActivity.this);
			}

			/**
			 * 销毁对话框
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				CustomProgressDialog.dismissDialog();
			}

			/**
			 * 创建异常翻页
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Assumes the WebView's parent is a RelativeLayout.
				RelativeLayout webParent = (RelativeLayout) wvCommon
						.getParent();
				View inflate = getLayoutInflater().inflate(R.layout.network_error, null);
				// Removes every child, the WebView included, so afterwards only the error layout
				// is on screen.
				while(webParent.getChildCount()>=1){
					webParent.removeViewAt(0);
				}
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				webParent.addView(inflate, 0, lp);
				
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}


	/** get请求 */
	private void get() {

		String code_id = mBundle.getString("idCode");
		code_id = code_id.replace("http://qr.example/qr/", "");
		try {
			code_id = URLEncoder.encode(code_id, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported on the Java platform, so code_id is encoded in practice.
			e.printStackTrace();
		}

		String url;
		// Only a user type of exactly "0" gets the first query page; any other value gets the
		// second.
		if (MyApp.getmUser().getUsertype().equals("0")) {
			url = String.format("http://portal.example/Api/retailsfwquery.aspx?SynFwCode=%s", code_id);
		} else {
			url = String.format("http://portal.example/Api/retailsfwwlquery.aspx?SynFwCode=%s", code_id);
		}
		wvCommon.loadUrl(url);
	}
	
	/**
	 * Delegates straight to get, so a refresh reloads the same query URL.
	 */
	private void refreshPage() {
		get();
	}

	private void post() {
		String url = String.format("%s%s", "", "");
		String params = String.format("Username=%s&Password=%s", "", "");
		wvCommon.postUrl(url, params.getBytes());
	}

	/** 监听硬件返回键 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back press, so leaving the screen depends on
		// screenManager.popActivity rather than the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (wvCommon.canGoBack()) {
				wvCommon.goBack();
			} else {
				MyApp.screenManager.popActivity();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
