/*
 * Shows one upload log entry by loading a server page into a WebView, keyed by the "dairyId"
 * intent extra. A progress dialog covers each page load. While resumed, the activity is registered
 * in UnReadSmsReciver.monitorList so that changeImg can swap the header's more icon.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lorritra.library.application.MyDialog;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.broadcast.UnReadSmsReciver;

public class UploadLogDetailsActivity extends AppBaseActivity implements UnReadSmsReciver.UnReadSmsMonitor{

	private WebView wvLog;
	private ImageView ivMore;
	private Bundle mBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_log_details);
		setHeader("日志详情", AppBaseActivity.TitleType.Double);
		initView();
		queryDiary();
	}
	
	@Override
	protected void onResume() {
		// Added on resume and removed on pause, so only a foreground instance receives changeImg
		// calls.
		UnReadSmsReciver.monitorList.add(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		UnReadSmsReciver.monitorList.remove(this);
		super.onPause();
	}

	/** 初始化视图 */
	private void initView() {
		wvLog = findViewById(R.id.wvLog);
		ivMore = findViewById(R.id.ivMore);
		// Sets the starting icon. Later changes arrive through changeImg.
		ivMore.setImageDrawable(getResources().getDrawable(MyApp.getDrawable()));
		
		// queryDiary dereferences mBundle, so the activity must be started with extras that
		// include "dairyId".
		mBundle = getIntent().getExtras();
	}
	
	@Override
	public void changeImg(int drawable) {
		ivMore.setImageDrawable(getResources().getDrawable(drawable));
	}
	
	/**
	 * 查询日志
	 * 
	 * */
	private void queryDiary() {
		wvLog.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格,为0就是不给滚动条留空间，滚动条覆盖在网页上
		wvLog.setWebChromeClient(new WebChromeClient());
		WebSettings webSetting = wvLog.getSettings();
		webSetting.setSupportZoom(true);// 允许缩放
		webSetting.setBuiltInZoomControls(true);// 显示缩放控件
		// 将图片调整到适合webView的大小
		webSetting.setUseWideViewPort(true);
		webSetting.setJavaScriptEnabled(true);// 支持js
		// Each load goes to the network, so the log always reflects the server's current state.
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSetting.setLoadWithOverviewMode(true);

		wvLog.setWebViewClient(new WebViewClient() {
			/**
			 * 多页面在同一个WebView中打开，而不是打开浏览器
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the link in place keeps every followed link inside
				// this WebView.
				view.loadUrl(url);
				return true;
			}

			/**
			 * 设置对话框
			 */
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Shown at each page start and closed in onPageFinished, so each started load is
				// matched by one dismiss.
				MyDialog.showProgressDialog(UploadLogDetailsActivity.this, "",
						getResources().getString(R.string.progress_loading));
			}

			/**
			 * 销毁对话框
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				MyDialog.dismissProgressDialog();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		String url = String.format("%s%s?Id=%s", "http://portal.example/Api/",
				"getscanfaillog.aspx", mBundle.getString("dairyId"));
		wvLog.loadUrl(url);
	}

}
