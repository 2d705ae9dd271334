/*
 * Shows a payment query report in a WebView, loaded from a fixed report page with the stored user
 * name as a query parameter. As an UnReadSmsMonitor, it keeps itself in
 * UnReadSmsReciver.monitorList only between onResume and onPause. changeImg swaps the icon on the
 * more button, which starts from MyApp.getDrawable(). Every page load opens a progress dialog that
 * closes when the page finishes.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.graphics.Bitmap;
import android.net.Uri;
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

public class PayQueryActivity extends AppBaseActivity implements UnReadSmsReciver.UnReadSmsMonitor {
    private ImageView ivMore;
    private WebView wvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_query);

        AppMgr.getInstance().addActivity(this);
        setHeader("支付查询", TitleType.Double);
        load();
    }

    @Override
    protected void onResume() {
        // Adding on resume and removing on pause keeps the screen in the monitor list only while
        // it is in the foreground.
        UnReadSmsReciver.monitorList.add(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        UnReadSmsReciver.monitorList.remove(this);
        super.onPause();
    }


    private void load() {
        ivMore = findViewById(R.id.ivMore);
        ivMore.setImageDrawable(getResources().getDrawable(MyApp.getDrawable()));
        wvResult = findViewById(R.id.wvResult);
        wvResult.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wvResult.setWebChromeClient(new WebChromeClient());
        // Uri.encode makes the stored user name safe as a query value; for example, "a b" is sent
        // as "a%20b".
        wvResult.loadUrl(String.format("%s%s?userName=%s", "http://portal.example/Api/", "reportscore.aspx", Uri.encode(MyApp.shared.getValueByKey("userName"))));
        WebSettings webSetting = wvResult.getSettings();
        webSetting.setSupportZoom(true);  //支持变焦
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSetting.setJavaScriptEnabled(true);
        wvResult.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link, whatever its scheme, is loaded in this same WebView instead of
                // another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Opened for each page start, including redirects, and closed in onPageFinished.
                MyDialog.showProgressDialog(PayQueryActivity.this, "", getResources().getString(R.string.progress_loading));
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
        ivMore.setImageDrawable(getResources().getDrawable(drawable));
    }


}
