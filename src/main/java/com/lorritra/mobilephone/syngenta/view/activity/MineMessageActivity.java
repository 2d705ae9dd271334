/*
 * Shows the user's messages as a web page in a WebView. onCreate registers the screen on the
 * stack, configures the WebView, then builds the page address by putting the user name into a
 * relative template and resolving it with MyApp.getFullUrl. The WebViewClient keeps navigation
 * inside this view, shows a progress dialog while each page loads, and swaps in an error layout
 * when loading fails.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.custom.CustomProgressDialog;

public class MineMessageActivity extends AppBaseActivity {
	private WebView wvCommon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_message);
		MyApp.screenManager.pushActivity(this);
		setHeader("我的消息",TitleType.Double);
		webViewConfig();
		
		String url = "retailsquestion.aspx?Username=[username]";
		// The name is inserted as-is, with no URL encoding.
		url = url.replace("[username]", MyApp.getUserName());
		url = MyApp.getFullUrl(url);
		wvCommon.loadUrl(url);
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	private void webViewConfig() {
		wvCommon = findViewById(R.id.wvCommon);
		wvCommon.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSetting = wvCommon.getSettings();
		webSetting.setSupportZoom(true);//可以缩放
		webSetting.setBuiltInZoomControls(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setJavaScriptEnabled(true);// 支持js
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
		
		wvCommon.setWebViewClient(new WebViewClient(){   
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {   
                view.loadUrl(url);                //在当前的webview中跳转到新的url
                return true;                
         }
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Every page start opens the dialog and every finish dismisses it, so links
				// followed inside the view show it too.
				CustomProgressDialog.createDialog(MineMessageActivity.this);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				CustomProgressDialog.dismissDialog();
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The WebView's parent must be a LinearLayout. All its children, the WebView
				// included, are removed, and the network_error layout is added at index 0 filling
				// the parent, so no page stays visible.
				LinearLayout webParent = (LinearLayout) wvCommon.getParent();
            	webParent.removeAllViews();
            	View inflate = getLayoutInflater().inflate(R.layout.network_error, null);
            	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            	webParent.addView(inflate, 0, lp);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
        });//设置不跳入到系统浏览器中
	}
}
