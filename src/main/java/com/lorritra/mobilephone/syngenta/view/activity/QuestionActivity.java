/*
 * Hosts two question pages in a swipeable pager, with two tab labels above it and an indicator bar
 * half the screen wide that slides under the current page. onCreate finds the views, sizes the
 * bar, builds the two fragments and then the adapter, and only after that sets the adapter on the
 * pager and selects page 0, because the pager asks the adapter for a count that reads the fragment
 * list. Tapping a label moves the pager, and page changes recolour the labels while swipes move
 * the bar. Photo-menu choices and activity results are passed on to the first page's fragment.
 * While resumed, the activity listens for unread-message changes that swap the icon on its message
 * button.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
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
import com.lorritra.mobilephone.syngenta.support.common.PhotoFactory;
import com.lorritra.mobilephone.syngenta.support.images.GetPhotoMenu;
import com.lorritra.mobilephone.syngenta.view.fragment.AppQuestionFragment;
import com.lorritra.mobilephone.syngenta.view.fragment.BusinessQuestionFragment;

import java.util.ArrayList;
import java.util.List;

public class QuestionActivity extends FragmentActivity implements View.OnClickListener, GetPhotoMenu.MenuSelected,
		UnReadSmsReciver.UnReadSmsMonitor {
	private ImageView ivMore;
	private ImageView ivTabLine;
	private ImageView ivBack;
	private ViewPager vp0;
	private FragmentPagerAdapter mAdapter;
	/**
	 * Pager pages in order: index 0 is the app-question fragment and index 1 the business-question
	 * fragment. The adapter reads this list by position, so it must be filled before the adapter
	 * is set.
	 */
	private List<Fragment> fragments = null;

	private AppQuestionFragment appQuestionFragment;
	/**
	 * Display width in pixels, read once in initTabLine and reused by the scroll listener to place
	 * the bar.
	 */
	private int screenWidth;
	private TextView tvAppQuestion, tvBusinessQuestion, tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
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
		tvAppQuestion.setOnClickListener(this);
		tvBusinessQuestion.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		ivMore.setOnClickListener(this);
	}

	/**
	 * Sizes the indicator to one tab's width, half the display, so on a 1080-pixel screen it is
	 * 540 pixels wide. It must run after initView has found ivTabLine. It casts to
	 * AutoLinearLayout params, so the bar's parent in the layout has to be that layout.
	 */
	private void initTabLine() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
		AutoLinearLayout.LayoutParams lp = (AutoLinearLayout.LayoutParams) ivTabLine.getLayoutParams();
		lp.width = screenWidth / 2;

		ivTabLine.setLayoutParams(lp);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, whatever its request code, is handed on to the first page's fragment.
		appQuestionFragment.onActivityResult(requestCode, resultCode, data);
	}

	private void setVpAdapter() {
		vp0.setAdapter(mAdapter);
	}

	private void initTab() {
		// The page listener is only attached after this, so the first label is given the selected
		// colour here by hand rather than through onPageSelected.
		vp0.setCurrentItem(0);
		tvAppQuestion.setTextColor(getResources().getColor(R.color.c_f58220));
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
		appQuestionFragment = new AppQuestionFragment();
		fragments.add(appQuestionFragment);
		BusinessQuestionFragment businessQuestionFragment = new BusinessQuestionFragment();
		fragments.add(businessQuestionFragment);

	}

	@Override
	protected void onResume() {
		// The listener list is shared and static; adding on resume and removing in onPause means
		// only a resumed instance gets changeImg calls.
		UnReadSmsReciver.monitorList.add(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		UnReadSmsReciver.monitorList.remove(this);
		super.onPause();
	}

	private void initView() {
		// Sets the shared static camera path in PhotoFactory, which the register screen sets as
		// well.
		PhotoFactory.CAMERA_PHOTO_PATH = "mnt/sdcard/DCIM/Camera/";
		tvAppQuestion = findViewById(R.id.tvAppQuestion);
		tvBusinessQuestion = findViewById(R.id.tvBusinessQuestion);
		ivMore = findViewById(R.id.ivMore);
		ivBack = findViewById(R.id.ivBack);
		ivMore.setImageDrawable(getResources().getDrawable(MyApp.getDrawable()));
		ivTabLine = findViewById(R.id.id_tab_line);
		vp0 = findViewById(R.id.vp0);
		tvTitle = findViewById(R.id.tvTitle);
		tvTitle.setText("问题咨询");

		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// Asks for the camera permission with request code 1 when it has not been granted yet.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
		}
	}

	private void setPageListener() {
		vp0.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				AutoLinearLayout.LayoutParams lp = (AutoLinearLayout.LayoutParams) ivTabLine.getLayoutParams();
				// move the tab indicator along with the swipe
				if (positionOffset > 0) {
					// With a 1080-pixel screen, swiping from page 0 halfway (offset 0.5) gives 0.5
					// * 540 + 540 * 0 = 270. The margin is only recomputed while the offset is
					// positive, so at offset 0 the bar keeps its last position.
					lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 2) + (screenWidth / 2) * position);
				}
				ivTabLine.setLayoutParams(lp);
			}

			@Override
			public void onPageSelected(int position) {
				// Both labels go back to the plain colour first, so only the selected page's label
				// ends up highlighted.
				resetTextView();
				switch (position) {
					case 0:
						tvAppQuestion.setTextColor(getResources().getColor(R.color.c_f58220));
						break;
					case 1:
						tvBusinessQuestion.setTextColor(getResources().getColor(R.color.c_f58220));
						break;
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	protected void resetTextView() {
		tvAppQuestion.setTextColor(getResources().getColor(R.color.c_666666));
		tvBusinessQuestion.setTextColor(getResources().getColor(R.color.c_666666));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivBack:
				// Leaves through the shared screen manager rather than finish(), the same path the
				// hardware back key takes.
				MyApp.screenManager.popActivity();
				break;
			case R.id.ivMore:
				// Clears every stacked screen except MainActivity before opening the message
				// centre.
				MyApp.screenManager.popAllActivityExceptOne(MainActivity.class);
				Intent intent = new Intent(this, MessageCenterActivity.class);
				startActivity(intent);
				break;
			case R.id.tvAppQuestion:
				vp0.setCurrentItem(0);
				break;
			case R.id.tvBusinessQuestion:
				vp0.setCurrentItem(1);
				break;
		}
	}

	@Override
	public void onClick(int whichButton) {
		// The camera or album choice from the photo menu goes to the first page's fragment,
		// whichever page is showing.
		appQuestionFragment.onClick(whichButton);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Only the back key's press is handled here; every other key keeps the default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			MyApp.screenManager.popActivity();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void changeImg(int drawable) {
		// Called through UnReadSmsMonitor with a drawable resource id that replaces the message
		// icon.
		ivMore.setImageDrawable(getResources().getDrawable(drawable));

	}
}
