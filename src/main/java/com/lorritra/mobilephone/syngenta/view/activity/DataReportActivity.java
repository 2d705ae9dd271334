/*
 * Displays a web report in a WebView. onCreate takes the URL and report type from the extras and
 * sets the title from the type. load turns on zoom, wide viewport and JavaScript and keeps every
 * link inside the view. It also shows a progress dialog from each page start until that page
 * finishes.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorritra.library.application.MyDialog;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;

/**
 * Shows the report page built by ReportListActivity. "item" names the report: "0" sales, "1" scan
 * points.
 */
public class DataReportActivity extends AppBaseActivity implements View.OnClickListener {

    private WebView wvReport;
    private String url, item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_report);
        MyApp.screenManager.pushActivity(this);
        url = getIntent().getStringExtra("url");
        item = getIntent().getStringExtra("item");
        // Any item other than "0", including a missing extra, gets the scan-points title.
        setHeader("0".equals(item) ? "销量统计" : "扫描积分统计");
        // Replaces the base class's back listener, so the header arrow goes through this screen's
        // onClick.
        ivBack.setOnClickListener(this);
        load();
    }

    private void load() {
        wvReport = findViewById(R.id.wvReport);
        wvReport.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wvReport.setWebChromeClient(new WebChromeClient());
        WebSettings webSetting = wvReport.getSettings();
        webSetting.setSupportZoom(true);
        // Built-in zoom together with a wide viewport lets the user pinch a page laid out wider
        // than the screen.
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setJavaScriptEnabled(true);
        wvReport.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation in this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                MyDialog.showProgressDialog(DataReportActivity.this, "", getResources().getString(R.string.progress_loading));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Pairs with the dialog opened in onPageStarted, so the spinner stays up only
                // while a page loads.
                MyDialog.dismissProgressDialog();
            }
        });
        wvReport.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                MyApp.screenManager.popActivity();
                break;
        }
    }
}
