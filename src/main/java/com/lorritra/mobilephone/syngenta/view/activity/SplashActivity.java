/*
 * Fetches a splash image from the server and shows it briefly before opening login. getSplash
 * queues a BaseRunnable on the shared executor with mHandler as its callback. On what 0, the
 * handler parses a SplashData from the second string in msg.obj. Any other message code opens
 * login at once and finishes this screen.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.SplashData;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.common.ImageOptionUtil;
import com.lorritra.mobilephone.syngenta.support.runnable.BaseRunnable;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends AppBaseActivity {

	private BaseRunnable mBaseRunnable;
	private String image_url;

	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String result = ((String[]) msg.obj)[1];
				SplashData splashData = JSON.parseObject(result, SplashData.class) ;
				// An empty or null image URL skips the splash entirely and opens login
				// immediately.
				image_url = splashData.getImg();
				if (TextUtils.isEmpty(image_url)) {
					openActivity(SplashActivity.this, LoginActivity.class);
					finish();
				} else {
					ImageLoader.getInstance().displayImage(image_url,
							iv_splash, ImageOptionUtil.getInstance());
					// Login opens 2500 ms after the image load is started, not after it completes,
					// so a slow download may never appear.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							openActivity(SplashActivity.this, LoginActivity.class);
							finish();
						}
					}, 2500);
				}
				break;
			// A failed request goes straight to login.
			default:
				openActivity(SplashActivity.this, LoginActivity.class);
				finish();
				break;
			}
			return false;
		}
	});
	private ImageView iv_splash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		MyApp.screenManager.pushActivity(this);

		// initWeights must run before getSplash so that iv_splash is bound before any response can
		// reach the handler.
		initWeights();
		getSplash();
	}

	private void initWeights() {
		iv_splash = findViewById(R.id.iv_splash);
	}

	private void getSplash() {
		Map<String, String> params = new HashMap<>();
		mBaseRunnable = new BaseRunnable(this, mHandler);
		mBaseRunnable.setTargetUrl("getinitImg.ashx");
		mBaseRunnable.setParams(params);
		MyApp.getExecutorInstance().execute(mBaseRunnable);

	}
}
