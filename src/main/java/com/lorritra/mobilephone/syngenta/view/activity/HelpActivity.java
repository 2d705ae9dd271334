/*
 * Shows the server-hosted help page in a WebView with zoom and JavaScript enabled, keeping link
 * navigation inside the view and showing a progress dialog while each page loads. While the screen
 * is in the foreground it sits in UnReadSmsReciver's monitor list, and changeImg swaps the ivMore
 * icon to the drawable it is given.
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

import com.lorritra.library.application.AppMgr;
import com.lorritra.library.application.MyDialog;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.broadcast.UnReadSmsReciver;

public class HelpActivity extends AppBaseActivity implements UnReadSmsReciver.UnReadSmsMonitor {

    private ImageView ivMore;
    private WebView wvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        AppMgr.getInstance().addActivity(this);
        setHeader("帮助", TitleType.Double);
        load();
    }

    @Override
    protected void onResume() {
        // Registration is tied to onResume and onPause, so only the visible screen is in the list.
        UnReadSmsReciver.monitorList.add(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        UnReadSmsReciver.monitorList.remove(this);
        super.onPause();
    }

    /**
     * 初始化VIEW相关参数，事件
     */

    private void load() {
        ivMore = findViewById(R.id.ivMore);
        // The icon starts from the drawable id MyApp currently reports, so it is set before any
        // changeImg call.
        ivMore.setImageDrawable(getResources().getDrawable(MyApp.getDrawable()));
        wvResult = findViewById(R.id.wvResult);
        wvResult.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wvResult.setWebChromeClient(new WebChromeClient());
        // The page URL is the service base path joined with help.html.
        wvResult.loadUrl(String.format("%s%s", "http://service.example/Api/", "help.html"));
        WebSettings webSetting = wvResult.getSettings();
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setJavaScriptEnabled(true);
        wvResult.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //点击网页上的连接，需要时间跳转WebView,而不是转到系统的自带浏览器
                view.loadUrl(url);
                // Returning true tells the WebView the load has been handled here.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs for every page start, including followed links, so the dialog reappears on
                // each navigation until onPageFinished closes it.
                MyDialog.showProgressDialog(HelpActivity.this, "", getResources().getString(R.string.progress_loading));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                MyDialog.dismissProgressDialog();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    @Override
    public void changeImg(int drawable) {
        // Receives a drawable resource id and applies it to the same icon set in load.
        ivMore.setImageDrawable(getResources().getDrawable(drawable));
    }
}
