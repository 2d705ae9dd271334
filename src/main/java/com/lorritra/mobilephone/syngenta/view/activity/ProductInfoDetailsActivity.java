/*
 * Shows one product message as a web page in a WebView and lets the user share it to WeChat.
 * onCreate registers the WeChat API, then initView sets the header and reads the intent extras,
 * webViewConfig prepares the WebView, and refreshPage builds the page address from the bundled
 * ProductInfo and stored user values and loads it. loadPage stores the url and productInfo fields,
 * and wechatShare reuses them later. Depending on the user type and the passed title, the header's
 * right icon opens the message center, opens a share popup, or is hidden.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.ProductInfo;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.common.PictureHandler;
import com.lorritra.mobilephone.syngenta.support.config.AppConfig;
import com.lorritra.mobilephone.syngenta.support.custom.CustomProgressDialog;
import com.lorritra.mobilephone.syngenta.support.custom.MyPopupWindow;

public class ProductInfoDetailsActivity extends AppBaseActivity implements View.OnClickListener {

	private WebView wvCommon;
	private MyPopupWindow myPopupWindow;
	private ProductInfo productInfo;
	/**
	 * Last address built by loadPage; sharing sends this address, not whatever page the WebView
	 * has navigated to since.
	 */
	private String url;
	/**
	 * Intent extras; loadPage reads the serialized ProductInfo from them under the key
	 * "productInfo".
	 */
	private Bundle mBundle;
	private IWXAPI mIwxapi;
	/**
	 * Title extra; it is compared with the default header text to decide what the right icon does.
	 */
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_info_details);
		MyApp.screenManager.pushActivity(this);

		// The API object is created and registered with the same app id resource, so later share
		// requests go out under that id.
		mIwxapi = WXAPIFactory.createWXAPI(this,
				getString(R.string.weixin_app_id), true);
		mIwxapi.registerApp(getString(R.string.weixin_app_id));
		initView();
		refreshPage();
	}

	protected void initView() {
		// Default header text and share icon; the intent's title replaces the text on the next
		// lines.
		setOtherHeader("故事详情", R.drawable.icon_share, this);
		title = getIntent().getStringExtra("title");
		tvTitle.setText(title);
		// User type "1" with a non-default title hides the icon, and type "0" with a non-default
		// title swaps it to the info icon. Every other case keeps the share icon.
		if (MyApp.getmUser().getUsertype().equals("1")
				&& !title.equals("故事详情")) {
			ivMore.setVisibility(View.INVISIBLE);
		} else {
			if (MyApp.getmUser().getUsertype().equals("0")
					&& !title.equals("故事详情")) {
				ivMore.setImageResource(R.drawable.info);
			}
		}
		// Must be read before refreshPage runs, because loadPage takes ProductInfo from this
		// bundle.
		mBundle = getIntent().getExtras();
		webViewConfig();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void webViewConfig() {
		wvCommon = findViewById(R.id.wvCommon);
		wvCommon.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSetting = wvCommon.getSettings();
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setJavaScriptEnabled(true);
		// No cache, so each load fetches the server's current page.
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		wvCommon.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links inside the page open in this same WebView instead of leaving the app; the
				// url field keeps the first address.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// A progress dialog opens on each page start and closes in onPageFinished, so each
				// in-page navigation repeats the pair.
				CustomProgressDialog.createDialog(ProductInfoDetailsActivity.this);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				CustomProgressDialog.dismissDialog();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				// 用网络错误页替换页面内容
				RelativeLayout webParent = (RelativeLayout) wvCommon
						.getParent();
				// The error layout replaces every child of the WebView's parent, the WebView
				// included; the loop removes index 0 until the parent is empty, so the error view
				// ends up as its only child.
				View v = getLayoutInflater().inflate(R.layout.network_error,
						null);

				while (webParent.getChildCount() >= 1) {

					webParent.removeViewAt(0);

				}

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);

				webParent.addView(v, 0, lp);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
	}

	private void loadPage() {
		productInfo = (ProductInfo) mBundle.getSerializable("productInfo");

		// Built with the message id, stored user name and user type; for example id 15, name li
		// and type 0 end in "?MsgId=15&Username=li&usertype=0".
		url = String.format(
				"http://portal.example/Api/retailssysmsgdetail.aspx?MsgId=%s&Username=%s&usertype=%s",
				productInfo.getId(), MyApp.shared.getValueByKey("userName"),
				MyApp.getmUser().getUsertype());
		if (!StringHelper.isNullOrEmpty(MyApp.shared.getValueByKey("linkAddr"))) {
			url = String
					.format(MyApp.shared.getValueByKey("linkAddr")
							+ "retailssysmsgdetail.aspx?MsgId=%s&Username=%s&usertype=%s",
							productInfo.getId(), MyApp.shared
									.getValueByKey("userName"), MyApp
									.getmUser().getUsertype());
		}
		wvCommon.loadUrl(url);
	}

	/**
	 * Rebuilds the address from the bundle and loads it again.
	 */
	private void refreshPage() {
		loadPage();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivMore: // 消息中心
			// Same test as in initView, so the info icon leads to the message center and the share
			// icon leads to the popup.
			if (MyApp.getmUser().getUsertype().equals("0")
					&& !title.equals("故事详情")) {
				openActivity(this, MessageCenterActivity.class);
			} else {
				// The friend button passes 0 (chat session) and the group button passes 1
				// (timeline); wechatShare sends any non-zero flag to the timeline.
				myPopupWindow = new MyPopupWindow(ProductInfoDetailsActivity.this,
						new MyPopupWindow.onWXFriendClickListener() {

							@Override
							public void onClick() {
								wechatShare(0);
							}
						}, new MyPopupWindow.onWXFriendGroupClickListener() {

							@Override
							public void onClick() {
								wechatShare(1);
							}
						});
				// 显示窗口
				myPopupWindow.showAtLocation((View) ProductInfoDetailsActivity.this
						.findViewById(R.id.view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			}

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first and pops this activity only when no history is
		// left; returning true stops the default back handling either way.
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

	private void wechatShare(int flag) {
		// Without the WeChat client installed, only a toast is shown and nothing is sent.
		if (!mIwxapi.isWXAppInstalled()) {
			MyDialog.showToast(this, "您还未安装微信客户端");
			return;
		}

		// 初始化一个WXWebpageObject，填写url
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;

		// 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = productInfo.getTitle();
		msg.description = productInfo.getContent();
		// The app logo is scaled to a THUMB_SIZE square; the decoded original is recycled, and
		// only the scaled copy goes into the thumbnail bytes.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.app_logo);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, AppConfig.THUMB_SIZE,
				AppConfig.THUMB_SIZE, true);
		bmp.recycle();
		msg.thumbData = PictureHandler.bmpToByteArray(thumbBmp, true);

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// For example, a current time of 123456 ms gives the transaction "img123456".
		req.transaction = buildTransaction("img"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		// Flag 0 sends to a chat session; any other value sends to the timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;

		mIwxapi.sendReq(req);
	}

	// 生成一个请求的唯一标识
	private String buildTransaction(final String type) {
		// A null type yields the bare millisecond count; two calls in the same millisecond return
		// the same string.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

}
