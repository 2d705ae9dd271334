/*
 * Base screen that binds a shared header and opens other screens. Subclasses call setHeader or
 * setOtherHeader after setContentView, because both look up the header views in the current
 * layout. Back, whether from the header arrow or the system key, goes to the shared screen manager
 * instead of calling finish directly. Every openActivity overload ends in the four-argument form.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;

/**
 * 界面基类：共用标题栏（@layout/include_header：返回 ivBack、标题 tvTitle、右侧 ivMore）和打开界面的方法。
 */
public class AppBaseActivity extends Activity {

	/** Single：只有返回和标题；Double：右侧另有消息图标 */
	public enum TitleType {
		Single, Double
	}

	protected ImageView ivBack;
	protected TextView tvTitle;
	protected ImageView ivMore;

	/**
	 * Called by both header setters, so ivBack, tvTitle and ivMore stay null until one of them has
	 * run.
	 */
	private void initHeader() {
		ivBack = findViewById(R.id.ivBack);
		tvTitle = findViewById(R.id.tvTitle);
		ivMore = findViewById(R.id.ivMore);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApp.screenManager.popActivity(AppBaseActivity.this);
			}
		});
	}

	@Override
	public void onBackPressed() {
		MyApp.screenManager.popActivity(this);
	}

	public void setHeader(String title) {
		setHeader(title, TitleType.Single);
	}

	public void setHeader(String title, TitleType titleType) {
		initHeader();
		tvTitle.setText(title);
		// Double shows the drawable supplied by MyApp on the right; Single hides the icon but
		// keeps its space.
		if (titleType == TitleType.Double) {
			ivMore.setImageResource(MyApp.getDrawable());
			ivMore.setVisibility(View.VISIBLE);
		} else {
			ivMore.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 右侧显示 drawable 图标，点击交给 listener
	 */
	public void setOtherHeader(String title, int drawable, View.OnClickListener listener) {
		initHeader();
		tvTitle.setText(title);
		ivMore.setImageResource(drawable);
		ivMore.setVisibility(View.VISIBLE);
		// Unlike setHeader, this also gives the right icon a click handler.
		ivMore.setOnClickListener(listener);
	}

	public void openActivity(Context context, Class<?> cls) {
		openActivity(context, cls, null, false);
	}

	public void openActivity(Context context, Class<?> cls, boolean isFinish) {
		openActivity(context, cls, null, isFinish);
	}

	public void openActivity(Context context, Class<?> cls, Bundle bundle) {
		openActivity(context, cls, bundle, false);
	}

	/**
	 * 打开 cls 界面，bundle 作为 extras；isFinish 为 true 时同时关闭当前界面
	 */
	public void openActivity(Context context, Class<?> cls, Bundle bundle, boolean isFinish) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// The intent is started through the passed context, but isFinish finishes this activity.
		context.startActivity(intent);
		if (isFinish) {
			finish();
		}
	}
}
