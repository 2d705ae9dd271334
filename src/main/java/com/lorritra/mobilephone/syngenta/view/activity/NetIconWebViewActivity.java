/*
 * Shows a web page whose address and title come from the launching intent, in an in-app WebView
 * with JavaScript and DOM storage turned on. The WebViewClient keeps http and https links inside
 * the view, shows one progress dialog per load through the isShow flag, and replaces the whole web
 * area with an error layout when a load fails. Back, from the key or the back icon, steps through
 * page history first and pops the screen only when no history remains; the close icon finishes at
 * once.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.custom.CustomProgressDialog;

public class NetIconWebViewActivity extends AppBaseActivity implements View.OnClickListener {
    private ImageView ivBack,ivClose;
    private TextView tvTitle;
    private WebView wvCommon;
    private String url, title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_icon_web_view);
        MyApp.screenManager.pushActivity(this);
        initView();
        refreshPage();

    }

    /**
     * The intent extras must be read here, before refreshPage, which loads url.
     */
    protected void initView() {
        ivClose = findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        tvTitle = findViewById(R.id.tvTitle);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // title may be empty; onPageFinished then falls back to the page's own title.
        tvTitle.setText(title);
        webViewConfig();
    }

    private void webViewConfig() {
        wvCommon = findViewById(R.id.wvCommon);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Exposes this activity to page scripts under the name NetIconWebViewActivity,
            // registered only on API 17 and above.
            wvCommon.addJavascriptInterface(this, "NetIconWebViewActivity");
        }
        // Clearing history and cache first means the back logic never steps into pages from an
        // earlier session and the page is fetched again.
        wvCommon.clearHistory();
        wvCommon.clearCache(true);
        WebSettings webSetting = wvCommon.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, compatibility mode lets some insecure subresources load on
            // secure pages, which stricter modes would block.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        wvCommon.setWebChromeClient(new WebChromeClient());
        wvCommon.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Non-network schemes are neither loaded nor handed on, because true is returned
                // in every case.
                if (URLUtil.isNetworkUrl(url)) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The flag keeps a second onPageStarted, before any onPageFinished, from opening
                // another dialog.
                if (!isShow) {
                    CustomProgressDialog.createDialog(NetIconWebViewActivity.this);
                    isShow = true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (TextUtils.isEmpty(title)) {
                    tvTitle.setText(view.getTitle());
                }
                if (isShow) {
                    CustomProgressDialog.dismissDialog();
                    isShow = false;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Requires the WebView's parent to be a RelativeLayout. The loop removes every
                // child, the WebView included, so the error layout filling the parent is all that
                // stays on screen.
                RelativeLayout webParent = (RelativeLayout) wvCommon.getParent();
                View errorView = getLayoutInflater().inflate(R.layout.network_error, null);
                while (webParent.getChildCount() >= 1) {
                    webParent.removeViewAt(0);
                }
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                webParent.addView(errorView, 0, lp);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    private void refreshPage() {
        // A missing or non-http(s) url loads nothing and leaves the view blank.
        if (URLUtil.isNetworkUrl(url)) {
            wvCommon.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Back is always consumed here, whether it moves back in the page or pops the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(wvCommon.canGoBack())
            {
                wvCommon.goBack();
            }else{
                MyApp.screenManager.popActivity();
            }
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    boolean isShow = false;
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                if(wvCommon.canGoBack())
                {
                    wvCommon.goBack();
                }else{
                    MyApp.screenManager.popActivity();
                }
                break;
            case R.id.ivClose:
                NetIconWebViewActivity.this.finish();
                break;
        }
    }
}
