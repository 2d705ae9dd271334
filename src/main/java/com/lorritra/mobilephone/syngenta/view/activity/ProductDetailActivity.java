/*
 * Shows one product on two swipeable pages, product detail and exchange rules, with a tab row
 * whose highlight line slides under the current tab. onCreate runs the init steps in a fixed
 * order: initView finds the views and keeps the Intent extras, initTabLine sizes the line,
 * initFragment hands those extras to both fragments, and the adapter then feeds them to the
 * ViewPager. Tab taps and page swipes stay in step because both go through the ViewPager. The page
 * listener then recolours the tab titles and moves the line. Leaving the screen, by back key or
 * back icon, goes through MyApp.screenManager rather than the default back handling.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.auto_layout_lib.AutoLinearLayout;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.view.fragment.ExchangeRuleFragment;
import com.lorritra.mobilephone.syngenta.view.fragment.ProductDetailFragment;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailActivity extends FragmentActivity implements View.OnClickListener {
	private ViewPager vp0;
	private ImageView ivBack;
	private TextView tvProductDetail;
	private TextView tvExchangeRule;
	private ImageView tvMore;
	private FragmentPagerAdapter mAdapter;
	private List<Fragment> fragments = null;
	private ImageView ivTabLine;
	/**
	 * The width the two tabs share: the screen's, less the tab line strip's padding, set in
	 * initTabLine. The tab line is half of it, for example 350 / 2 = 175 px wide.
	 */
	private int screenWidth = 350;
	private Bundle mBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		
		// Registered with the app's screen manager so that popActivity in onClick and onKeyDown
		// can remove it later.
		MyApp.screenManager.pushActivity(this);

		initView();
		// Must follow initView, because ivTabLine is only found there.
		initTabLine();
		// Must follow initView, because mBundle is only read there; before that both fragments
		// would get null arguments.
		initFragment();
		initAdapter();
		setVpAdapter();
		setPageListener();
		initListener();
	}

	private void initListener() {
		tvProductDetail.setOnClickListener(this);
		tvExchangeRule.setOnClickListener(this);
		ivBack.setOnClickListener(this);
	}

	private void initTabLine() {
		// The cast assumes the line's parent is an AutoLinearLayout; a different parent would
		// throw ClassCastException here.
		AutoLinearLayout.LayoutParams lp = (AutoLinearLayout.LayoutParams) ivTabLine.getLayoutParams();
		View strip = (View) ivTabLine.getParent();
		// Subtracts the strip's padding so the two halves fit inside it, for example 1080 - 20 -
		// 20 = 1040, giving a 520 px line.
		screenWidth = getResources().getDisplayMetrics().widthPixels - strip.getPaddingLeft() - strip.getPaddingRight();
		lp.width = screenWidth / 2;
		ivTabLine.setLayoutParams(lp);
	}

	private void setVpAdapter() {
		vp0.setAdapter(mAdapter);
	}

	private void initAdapter() {
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				// Read on each call rather than captured, so the list must already be filled by
				// initFragment before the adapter is set on vp0.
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
		ProductDetailFragment productDetailFragment = new ProductDetailFragment();
		// Both fragments share the same extras Bundle from the Intent.
		productDetailFragment.setArguments(mBundle);
		ExchangeRuleFragment exchangeRuleFragment = new ExchangeRuleFragment();
		exchangeRuleFragment.setArguments(mBundle);
		fragments.add(productDetailFragment);
		fragments.add(exchangeRuleFragment);
	}

	private void initView() {
		ivBack = findViewById(R.id.ivBack);
		tvProductDetail = findViewById(R.id.tvProductDetail);
		tvExchangeRule = findViewById(R.id.tvExchangeRule);
		tvMore = findViewById(R.id.tvMore);
		ivTabLine = findViewById(R.id.id_tab_line);
		vp0 = findViewById(R.id.vp0);
		mBundle = getIntent().getExtras();
	}

	private void setPageListener() {
		vp0.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Both titles are first set back to the unselected colour, so only the new page's
				// title ends up white.
				resetTextView();
				switch (position) {
				case 0:

					tvProductDetail.setTextColor(getResources().getColor(R.color.white));
					break;
				case 1:

					tvExchangeRule.setTextColor(getResources().getColor(R.color.white));
					break;
				default:
					break;
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				AutoLinearLayout.LayoutParams lp = (AutoLinearLayout.LayoutParams) ivTabLine.getLayoutParams();
				// At offset 0 the margin is left as it was, and only an offset above 0 moves the
				// line.
				if (positionOffset > 0) {
					// One tab width per page: with 350, position 0 at offset 0.5 gives
					// 0 + 0.5 * 175 = 87, half way to the second tab.
					lp.leftMargin = (int) (position * (screenWidth / 2) + positionOffset * (screenWidth * 1.0 / 2));
				}
				ivTabLine.setLayoutParams(lp);

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	protected void resetTextView() {
		// Unselected tab colour. The first page's title gets no highlight until a page is
		// selected, so its initial colour comes from the layout.
		tvProductDetail.setTextColor(getResources().getColor(R.color.c_9df0fd));
		tvExchangeRule.setTextColor(getResources().getColor(R.color.c_9df0fd));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvProductDetail:
			// Moving the pager fires onPageSelected, which recolours the titles, so the tap needs
			// no colour change here.
			vp0.setCurrentItem(0);
			break;
		case R.id.tvExchangeRule:
			vp0.setCurrentItem(1);
			break;
		case R.id.ivBack:
			MyApp.screenManager.popActivity();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so the default back handling never runs; the screen manager
		// decides what closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyApp.screenManager.popActivity();
			
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
