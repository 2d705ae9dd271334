/*
 * Shows company news on three swipeable tabs (product, business and common info) under a sliding
 * highlight line, with a message icon that also reacts to unread-message broadcasts. onCreate
 * sizes the line to a third of the screen width, builds the three fragments and the adapter, and
 * selects the first tab before the page listener is attached. After that, taps and swipes both go
 * through the ViewPager, whose listener recolours the titles and moves the line. While in the
 * foreground the activity sits in UnReadSmsReciver.monitorList, so changeImg can swap the message
 * icon. The message icon clears the screen stack down to MainActivity and opens the message
 * centre.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.auto_layout_lib.AutoLinearLayout;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.broadcast.UnReadSmsReciver;
import com.lorritra.mobilephone.syngenta.view.fragment.BusinessInfoFragment;
import com.lorritra.mobilephone.syngenta.view.fragment.CommonInfoFragment;
import com.lorritra.mobilephone.syngenta.view.fragment.ProductInfoFragment;

import java.util.ArrayList;
import java.util.List;

public class ProductInfoActivity extends FragmentActivity implements View.OnClickListener,
		UnReadSmsReciver.UnReadSmsMonitor {
	private ViewPager vp0;
	private ImageView ivBack;
	private ImageView ivMore;
	private TextView tvProduct;
	private TextView tvBusiness;
	private TextView tvCommon;
	private TextView tvTitle;
	private FragmentPagerAdapter mAdapter;
	private List<Fragment> fragments = null;
	private ImageView ivTabLine;
	private int screenWidth;
	public static final String INFO_PRODUCT = "1";
	public static final String INFO_BUSINESS = "2";
	public static final String INFO_ACTIVITY = "3";
	public static final String INFO_COMMON = "4";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_info);
		
		MyApp.screenManager.pushActivity(this);

		initView();
		initTabLine();
		initFragment();
		initAdapter();
		setVpAdapter();
		initTab();
		setPageListener();
		initListener();
	}

	private void initListener() {
		tvProduct.setOnClickListener(this);
		tvBusiness.setOnClickListener(this);
		tvCommon.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		ivMore.setOnClickListener(this);
	}

	/**
	 * 按屏幕宽度初始化指示线宽度
	 */
	private void initTabLine() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Unlike the detail screen, the full display width is used with no padding subtracted, for
		// example 1080 px gives a 360 px line.
		screenWidth = outMetrics.widthPixels;
		AutoLinearLayout.LayoutParams lp = (AutoLinearLayout.LayoutParams) ivTabLine.getLayoutParams();
		lp.width = screenWidth / 3;
		ivTabLine.setLayoutParams(lp);
	}

	private void setVpAdapter() {
		vp0.setAdapter(mAdapter);
	}

	private void initTab() {
		// Runs before setPageListener, so no onPageSelected arrives for page 0; the first title is
		// therefore coloured by hand on the next line.
		vp0.setCurrentItem(0);
		tvProduct.setTextColor(getResources().getColor(R.color.c_f58220));
	}

	private void initAdapter() {
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		};
	}

	private void initFragment() {
		fragments = new ArrayList<Fragment>();
		ProductInfoFragment productInfoFragment = new ProductInfoFragment();
		fragments.add(productInfoFragment);
		BusinessInfoFragment businessInfoFragment = new BusinessInfoFragment();
		fragments.add(businessInfoFragment);
		CommonInfoFragment commonInfoFragment = new CommonInfoFragment();
		fragments.add(commonInfoFragment);
	}

	@Override
	protected void onResume() {
		// Added on resume and removed on pause, so the receiver's changeImg callbacks only reach
		// this activity between those two calls. Removing it also keeps the static list from
		// holding a paused activity.
		UnReadSmsReciver.monitorList.add(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		UnReadSmsReciver.monitorList.remove(this);
		super.onPause();
	}

	private void initView() {
		tvProduct = findViewById(R.id.tvProduct);
		tvBusiness = findViewById(R.id.tvBusiness);
		tvCommon = findViewById(R.id.tvCommon);
		tvTitle = findViewById(R.id.tvTitle);
		ivMore = findViewById(R.id.ivMore);
		ivBack = findViewById(R.id.ivBack);
		// The starting icon comes from MyApp.getDrawable(); changeImg may replace it later.
		ivMore.setImageDrawable(this.getResources().getDrawable(MyApp.getDrawable()));
		ivTabLine = findViewById(R.id.id_tab_line);
		vp0 = findViewById(R.id.vp0);
		tvTitle.setText("企业动态");
		
		// For user type "1" the icon is hidden with INVISIBLE rather than GONE, so it still takes
		// its space in the header.
		if ("1".equals(MyApp.getmUser().getUsertype())) {
			ivMore.setVisibility(View.INVISIBLE);
		}

	}

	private void setPageListener() {
		vp0.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Selected title turns c_f58220 and the other two go back to c_666666.
				resetTextView();
				switch (position) {
				case 0:

					tvProduct.setTextColor(getResources().getColor(R.color.c_f58220));
					break;
				case 1:

					tvBusiness.setTextColor(getResources().getColor(R.color.c_f58220));
					break;
				case 2:
					tvCommon.setTextColor(getResources().getColor(R.color.c_f58220));
					break;

				default:
					break;
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				AutoLinearLayout.LayoutParams lp = (AutoLinearLayout.LayoutParams) ivTabLine.getLayoutParams();
				if (positionOffset > 0) {
					// Each page is one third of the width: with 1080, position 1 at offset 0.25
					// gives 1 * 360 + 0.25 * 360 = 450 px.
					lp.leftMargin = (int) (position * (screenWidth / 3) + positionOffset * (screenWidth * 1.0 / 3));
				}
				ivTabLine.setLayoutParams(lp);

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	protected void resetTextView() {
		tvProduct.setTextColor(getResources().getColor(R.color.c_666666));
		tvBusiness.setTextColor(getResources().getColor(R.color.c_666666));
		tvCommon.setTextColor(getResources().getColor(R.color.c_666666));

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvProduct:
			vp0.setCurrentItem(0);
			break;
		case R.id.tvBusiness:
			vp0.setCurrentItem(1);
			break;
		case R.id.tvCommon:
			vp0.setCurrentItem(2);
			break;
		case R.id.ivBack:
			MyApp.screenManager.popActivity();
			break;
		case R.id.ivMore:
			// The stack is cleared down to MainActivity first, and then the message centre is
			// started on top of it.
			MyApp.screenManager.popAllActivityExceptOne(MainActivity.class);
			Intent it = new Intent(this, MessageCenterActivity.class);
			startActivity(it);
			break;

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down of back is consumed; other keys and actions go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			MyApp.screenManager.popActivity();
			
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void changeImg(int drawable) {
		ivMore.setImageDrawable(this.getResources().getDrawable(drawable));

	}

}
