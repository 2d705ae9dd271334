/*
 * Two-tab screen that pages between UploadedFragment and UploadLogFragment in a ViewPager. Tapping
 * a tab label jumps to its page. Swiping slides an indicator line under the labels and turns the
 * selected label white. onCreate's order matters: views must be found before the tab line is
 * sized, and the fragment list must exist before the adapter reads it.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.auto_layout_lib.AutoLinearLayout;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.view.fragment.UploadLogFragment;
import com.lorritra.mobilephone.syngenta.view.fragment.UploadedFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传记录
 * 
 */
public class UploadLogActivity extends FragmentActivity implements
		View.OnClickListener {

	private ViewPager vp0;
	private ImageView ivBack,tvMore;
	private TextView tvUploaded, tvUploadLog;
	private ImageView ivTabLine;

	private List<Fragment> fragments = null;
	private FragmentPagerAdapter mAdapter;

	/**
	 * The width the two tabs share: the screen's, less the tab line strip's padding. Set in
	 * initTabLine; the tab line width and its scroll offset are both derived from it.
	 */
	private int screenWidth = 350;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_log);
		initView();
		initTabLine();
		initFragment();
		initAdapter();
		setVpAdapter();
		setPageListener();
		initListener();
	}

	/** 初始化监听 */
	private void initListener() {
		tvUploaded.setOnClickListener(this);
		tvUploadLog.setOnClickListener(this);
		ivBack.setOnClickListener(this);
	}

	/** 初始化tab标签 */
	private void initTabLine() {
		// The cast assumes the tab line sits inside an AutoLinearLayout; any other parent would
		// make it fail at runtime.
		AutoLinearLayout.LayoutParams lp = (AutoLinearLayout.LayoutParams) ivTabLine.getLayoutParams();
		View strip = (View) ivTabLine.getParent();
		// Worked example: a 1080-pixel screen with 20 pixels of padding on each side gives 1040,
		// so the line is 520 wide.
		screenWidth = getResources().getDisplayMetrics().widthPixels - strip.getPaddingLeft() - strip.getPaddingRight();
		lp.width = screenWidth / 2;
		ivTabLine.setLayoutParams(lp);
	}

	/** 设置适配器 */
	private void setVpAdapter() {
		vp0.setAdapter(mAdapter);
	}

	/** 初始化适配器 */
	private void initAdapter() {
		// Page positions come straight from the fragments list: 0 is the uploaded page and 1 is
		// the log page. onClick and onPageSelected use the same numbering.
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
		// Insertion order fixes the page indexes the adapter and the tab handlers rely on.
		fragments = new ArrayList<Fragment>();
		UploadedFragment uploadedFragment = new UploadedFragment();
		UploadLogFragment uploadLogFragment = new UploadLogFragment();
		fragments.add(uploadedFragment);
		fragments.add(uploadLogFragment);

	}

	/** 初始化布局 */
	private void initView() {

		ivBack = findViewById(R.id.ivBack);
		tvUploaded = findViewById(R.id.tvUploaded);
		tvUploadLog = findViewById(R.id.tvUploadLog);
		tvMore = findViewById(R.id.tvMore);

		ivTabLine = findViewById(R.id.id_tab_line);
		vp0 = findViewById(R.id.vp0);
	}

	/** 设置页面的监听 */
	private void setPageListener() {
		vp0.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Both labels are reset first, so exactly one stays white for positions 0 and 1.
				resetTextView();
				switch (position) {
				case 0:
					tvUploaded.setTextColor(getResources().getColor(
							R.color.white));
					break;
				case 1:
					tvUploadLog.setTextColor(getResources().getColor(
							R.color.white));
					break;
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

				AutoLinearLayout.LayoutParams lp = (AutoLinearLayout.LayoutParams) ivTabLine.getLayoutParams();
				// At offset 0 the margin keeps its last value. Worked example with 350: position 0
				// at offset 0.5 gives 0.5 * 175 + 175 * 0 = 87, half way to the second tab.
				if (positionOffset > 0) {
					// The first term uses double math, but screenWidth / 2 * position is integer
					// division. With an odd width the second term drops half a pixel per page.
					lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 2) + screenWidth / 2
							* position);
				}
				// Applied on every scroll callback, so the line follows the finger continuously.
				ivTabLine.setLayoutParams(lp);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	/**
	 * Restores both labels to the unselected color before onPageSelected highlights one.
	 */
	protected void resetTextView() {
		tvUploaded.setTextColor(getResources().getColor(R.color.c_9df0fd));
		tvUploadLog.setTextColor(getResources().getColor(R.color.c_9df0fd));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvUploaded:
			// Changing the page fires the page listener, which moves the line and recolors the
			// labels. The click handlers only pick the index.
			vp0.setCurrentItem(0);
			break;
		case R.id.tvUploadLog:
			vp0.setCurrentItem(1);
			break;
		case R.id.ivBack:
			// 未压入界面栈，返回键的默认处理即 finish()
			finish();
			break;
		}
	}

}
