/*
 * Shows a bottom-anchored PopupWindow holding one, two or three linked wheel pickers, and writes
 * the confirmed choice back to a caller's view or callback. A constructor stores the context, the
 * anchor view, the target view and the data arrays or list. A matching init method then reads the
 * screen size into width and height, builds the popup through one of the makePopupWindow overloads
 * and shows it. In the linked modes, the left wheel's index picks which row of the nested arrays
 * fills the next wheel, rebuilt by updateWheel. Scroll listeners keep the shared tvShowSelect
 * preview current, and the confirm button passes the result to setReturnText or
 * WheelCallBack.dataInit before dismissing.
 */
package com.lorritra.library.view.wheel.view;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorritra.library.R;
import com.lorritra.library.assist.SpinnerExt;
import com.lorritra.library.utility.CollectionHelper;
import com.lorritra.library.view.wheel.adapters.AbstractWheelTextAdapter;
import com.lorritra.library.view.wheel.adapters.ArrayWheelAdapter;
import com.lorritra.library.view.wheel.utility.OnWheelChangedListener;
import com.lorritra.library.view.wheel.utility.OnWheelScrollListener;

import java.util.List;

public class PopupWheelView {
	
	/**
	 * Set while the first wheel is being dragged, and in two-wheel mode also while the second is
	 * dragged. While it is set, the first wheel's change listener skips rebuilding the dependent
	 * wheel until scrolling finishes.
	 */
	private boolean scrolling0 = false;
	/**
	 * Same guard for the second wheel in three-wheel mode, so the third wheel's rebuild waits for
	 * onScrollingFinished.
	 */
	private boolean scrolling1 = false;
	
	/**
	 * Screen size, captured by every init method before building. Each popup is as wide as the
	 * screen and half as tall, so these must be set before makePopupWindow runs.
	 */
	private int width;
	private int height;
	/**
	 * Anchor for initWheel, initViewWheel and initDoubleWheel. rl0 is the anchor for initView,
	 * initDouble and initThree, so the constructor used decides which init methods can be called.
	 */
	private View mView;
	private Context mContext;
	private View rl0;
	/**
	 * Left-wheel entries. mDatasRight[i] holds the second-wheel entries shown when left item i is
	 * selected, and mDatas3[i][j] the third-wheel entries for left item i and middle item j.
	 */
	private String[] mDatas;
	private String[][] mDatasRight;
	private String[][][] mDatas3;
	
	/**
	 * Preview label of the most recently built popup. Each makePopupWindow call replaces it, and
	 * the scroll listeners write the running selection into it.
	 */
	private TextView tvShowSelect;
	/**
	 * Receives the confirmed text through setReturnText.
	 */
	private View tvReturnText;

	/**
	 * Used only with the callback constructor and initWheel.
	 */
	private List<SpinnerExt> mDataList;
	/**
	 * Reassigned for each popup built; only the listener attached in that popup uses it.
	 */
	private Button btnConfirm;
	
	public PopupWheelView() {
	}
	
	/**
	 * Sets rl0, so it pairs with initView; the Button argument is not stored.
	 */
	public PopupWheelView(Context mContext,Button btnSelect,RelativeLayout rl0,
			TextView tvReturnText, String[] mDatas) {
		super();
		this.mContext = mContext;
		this.rl0 = rl0;
		this.tvReturnText = tvReturnText;
		this.mDatas = mDatas;
	}
	
	/**
	 * 单个滚轮
	 */
	public PopupWheelView(Context mContext,View mView,
			          TextView tvReturnText, String[] mDatas) {
		// Single wheel anchored on mView, for initViewWheel.
		super();
		this.mContext = mContext;
		this.mView = mView;
		this.tvReturnText = tvReturnText;
		this.mDatas = mDatas;
	}
	
	public PopupWheelView(Context mContext,View mView,
			View tvReturnText, String[] mDatas,String[][] mDatasRight) {
		// Two wheels anchored on mView, for initDoubleWheel.
		super();
		this.mContext = mContext;
		this.mView = mView;
		this.tvReturnText = tvReturnText;
		this.mDatas = mDatas;
		this.mDatasRight = mDatasRight;
	}
	
	public PopupWheelView(Context mContext, View rl0,
			View tvReturnText, String[] mDatas, String[][] mDatasRight,String[][][] mDatas3) {
		// Three wheels anchored on rl0, for initThree; the nested arrays must line up with mDatas
		// by index.
		super();
		this.mContext = mContext;
		this.rl0 = rl0;
		this.tvReturnText = tvReturnText;
		this.mDatas = mDatas;
		this.mDatasRight = mDatasRight;
		this.mDatas3 = mDatas3;
	}

	public PopupWheelView(Context mContext,RelativeLayout rl0,
			TextView tvReturnText, String[] mDatas,String[][] mDatasRight) {
		// Two wheels anchored on rl0, for initDouble.
		super();
		this.mContext = mContext;
		this.rl0 = rl0;
		this.tvReturnText = tvReturnText;
		this.mDatas = mDatas;
		this.mDatasRight = mDatasRight;
	}

	public PopupWheelView(Context mContext, View mView, List<SpinnerExt> mDatas,
			WheelCallBack wheelCallBack) {
		// List mode for initWheel: confirming hands the chosen SpinnerExt to wheelCallBack instead
		// of writing text.
		super();
		this.mContext = mContext;
		this.mView = mView;
		this.mDataList = mDatas;
		this.mWheelCallBack = wheelCallBack;
	}

	public void initThree() {
		// Opens the three-wheel picker with no preselection.
		initThree(null,null,null);
	}
	
	/**
	 * 加载三项滚轮
	 */
	public void initThree(String string0,String string1,String string2) {
		// mContext must be an Activity here, or the cast throws ClassCastException.
		Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();

		PopupWindow popupWindow = makePopupWindow(mContext, mDatas,mDatasRight,mDatas3,string0,string1,string2);
		//显示菜单
		int[] location = new int[2];
		rl0.getLocationOnScreen(location);
		popupWindow.showAtLocation(rl0, Gravity.BOTTOM | Gravity.CENTER, 0,
				-height);
	}

	public void initView() {
		Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();  
        width = display.getWidth();  
        height = display.getHeight(); 
        
        PopupWindow popupWindow = makePopupWindow(mContext, mDatas);
		//显示菜单
		int[] location = new int[2];
		rl0.getLocationOnScreen(location);
		// Uses rl0, so this requires a constructor that set it.
		popupWindow.showAtLocation(rl0, Gravity.BOTTOM|Gravity.CENTER, 0, -height);
	}
	
	public void initWheel() {
		Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();  
        width = display.getWidth();  
        height = display.getHeight(); 
        
        PopupWindow popupWindow = makePopupWindow(mContext, mDataList);
		//显示菜单
		int[] location = new int[2];
		// Anchored on mView, which only the mView constructors set.
		mView.getLocationOnScreen(location);
		popupWindow.showAtLocation(mView, Gravity.BOTTOM|Gravity.CENTER, 0, -height);
	}
	
	public void initViewWheel() {
		Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();  
        width = display.getWidth();  
        height = display.getHeight(); 
        
        PopupWindow popupWindow = makePopupWindow(mContext, mDatas);
		//显示菜单
		int[] location = new int[2];
		mView.getLocationOnScreen(location);
		popupWindow.showAtLocation(mView, Gravity.BOTTOM|Gravity.CENTER, 0, -height);
	}
	
	public void initDoubleWheel() {
		Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();  
        width = display.getWidth();  
        height = display.getHeight(); 
        
        PopupWindow popupWindow = makePopupWindow(mContext, mDatas,mDatasRight);
		//显示菜单
		int[] location = new int[2];
		mView.getLocationOnScreen(location);
		popupWindow.showAtLocation(mView, Gravity.BOTTOM|Gravity.CENTER, 0, -height);
	}

	public void initDouble() {
		Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();  
        width = display.getWidth();  
        height = display.getHeight(); 
        
        PopupWindow popupWindow = makePopupWindow(mContext, mDatas,mDatasRight);
		//显示菜单
		int[] location = new int[2];
		rl0.getLocationOnScreen(location);
		popupWindow.showAtLocation(rl0, Gravity.BOTTOM|Gravity.CENTER, 0, -height);
	}
	
	/** 创建PopupWindow */
	private PopupWindow makePopupWindow(Context mContext,final String[] datas) {
		// Builds a one-wheel popup over datas. Scrolling updates the preview with the current
		// entry, and confirm writes that entry to tvReturnText and dismisses.
		final PopupWindow popupWindow = new PopupWindow(mContext);
		
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View rootView = inflater.inflate(R.layout.popup_wheelview_single_data, null);
		
		popupWindow.setContentView(rootView);
		
		tvShowSelect = rootView.findViewById(R.id.tv0);

		final WheelView wheelView0 = rootView.findViewById(R.id.country);
		wheelView0.setVisibleItems(5);
		// Five rows are visible at once.
		wheelView0.setViewAdapter(new MyAdapter(mContext, datas));

		wheelView0.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});
		// 滚动选取监听
		wheelView0.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling0 = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling0 = false;
				// The preview updates only once scrolling stops, not on each intermediate change.
				tvShowSelect
						.setText(datas[wheelView0.getCurrentItem()]);
			}
		});
		
		btnConfirm = rootView.findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setReturnText(datas[wheelView0.getCurrentItem()]);
				popupWindow.dismiss();
			}
		});
		
		// Full screen width and half screen height, focusable, with outside touches delivered to
		// the popup.
		popupWindow.setWidth(width);
		popupWindow.setHeight(height / 2);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);

		return popupWindow;
	}
	
	/** 创建PopupWindow */
	private PopupWindow makePopupWindow(Context mContext,final List<SpinnerExt> datas) {
		// Same single-wheel popup over a SpinnerExt list. The wheel shows each element's
		// toString(), while the preview uses getText().toString().
		final PopupWindow popupWindow = new PopupWindow(mContext);
		
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View rootView = inflater.inflate(R.layout.popup_wheelview_single_data, null);
		
		popupWindow.setContentView(rootView);
		
		tvShowSelect = rootView.findViewById(R.id.tv0);

		final WheelView wheelView0 = rootView.findViewById(R.id.country);
		wheelView0.setVisibleItems(5);
		wheelView0.setViewAdapter(new AdapterForSpinnerExt(mContext, datas));

		wheelView0.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});
		// 滚动选取监听
		wheelView0.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling0 = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling0 = false;
				tvShowSelect
						.setText(datas.get(wheelView0.getCurrentItem()).getText().toString());
			}
		});
		
		btnConfirm = rootView.findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mWheelCallBack must be non-null here; only the list constructor sets it.
				mWheelCallBack.dataInit(datas.get(wheelView0.getCurrentItem()));
				popupWindow.dismiss();
			}
		});
		
		popupWindow.setWidth(width);
		popupWindow.setHeight(height / 2);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);

		return popupWindow;
	}

	/** 创建PopupWindow Double 滚轮*/
	private PopupWindow makePopupWindow(Context mContext,final String[] datasLeft,final String[][] datasRight) {

		// Two-wheel popup. The right wheel gets no adapter of its own and is filled by updateWheel
		// from datasRight[left index].
		final PopupWindow popupWindow = new PopupWindow(mContext);
		
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View rootView = inflater.inflate(R.layout.popup_wheelview_double_data, null);
		popupWindow.setContentView(rootView);

		tvShowSelect = rootView.findViewById(R.id.tv0);

		final WheelView wheelView0 = rootView.findViewById(R.id.country);
		wheelView0.setVisibleItems(5);
		wheelView0.setViewAdapter(new DoubleAdapter(mContext, datasLeft));

		final WheelView wheelView1 = rootView.findViewById(R.id.city);
		wheelView1.setVisibleItems(0);
		wheelView0.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling0) {
					// A change on the left wheel outside a drag rebuilds the right wheel at once.
					// During a drag, the rebuild waits for onScrollingFinished below.
					updateWheel(wheelView1, datasRight, newValue);
				}
			}
		});
		// 滚动选取监听
		wheelView0.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling0 = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling0 = false;
				// wheelView1左右联动
				updateWheel(wheelView1, datasRight, wheelView0.getCurrentItem());
				tvShowSelect
						.setText(datasLeft[wheelView0.getCurrentItem()]);
			}
		});
		
		wheelView1.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});
		// 滚动选取监听
		wheelView1.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				// This wheel also sets scrolling0, so left-wheel changes do not rebuild it while
				// it is being dragged.
				scrolling0 = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling0 = false;
				tvShowSelect
						.setText(datasLeft[wheelView0.getCurrentItem()] + "-" + datasRight[wheelView0.getCurrentItem()][wheelView1.getCurrentItem()]);
			}
		});
		
		// Starts the left wheel on its second entry rather than the first.
		wheelView0.setCurrentItem(1);
		btnConfirm = rootView.findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setReturnText(datasLeft[wheelView0.getCurrentItem()] + "-" + datasRight[wheelView0.getCurrentItem()][wheelView1.getCurrentItem()]);
				popupWindow.dismiss();
			}
		});
		
		popupWindow.setWidth(width);
		popupWindow.setHeight(height / 2);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);

		return popupWindow;
	}
	
	/** 创建PopupWindow  三项滚轮*/
	private PopupWindow makePopupWindow(Context mContext,final String[] datas0,final String[][] datas1,final String[][][] datas2,String string0,String string1,String string2) {

		// Three-wheel popup. The middle wheel is filled from datas1[left index] and the right
		// wheel from datas2[left][middle], and each rebuild resets the rebuilt wheel to item 0.
		final PopupWindow popupWindow = new PopupWindow(mContext);
		
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View rootView = inflater.inflate(R.layout.popup_wheelview_three_data, null);
		popupWindow.setContentView(rootView);

		tvShowSelect = rootView.findViewById(R.id.tv0);

		final WheelView wheelView0 = rootView.findViewById(R.id.country);
		wheelView0.setVisibleItems(5);
		wheelView0.setViewAdapter(new DoubleAdapter(mContext, datas0));

		final WheelView wheelView1 = rootView.findViewById(R.id.city);
		
		final WheelView wheelView2 = rootView.findViewById(R.id.region);
		
		/** 第一项滚轮的监听 */
		wheelView0.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling0) {
					// wheelView1左右联动
					updateWheel(wheelView1, datas1, newValue);
				}
			}
		});
		// 滚动选取监听
		wheelView0.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling0 = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling0 = false;
				// wheelView1左右联动
				updateWheel(wheelView1, datas1, wheelView0.getCurrentItem());
				showSelect(wheelView0,wheelView1,wheelView2);
			}
		});
		
		/** 第二项滚轮的监听 */
		wheelView1.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling1) {
					// wheelView2左右联动
					updateWheel(wheelView2, datas2, wheelView0.getCurrentItem(), newValue);
				}
			}
			
		});
		// 滚动选取监听
		wheelView1.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling1 = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling1 = false;
				// wheelView2左右联动
				updateWheel(wheelView2, datas2, wheelView0.getCurrentItem(),wheelView1.getCurrentItem());
				// 显示三个滚轮的选中数据
				showSelect(wheelView0,wheelView1,wheelView2);
			}
		});
		
		wheelView2.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				showSelect(wheelView0,wheelView1,wheelView2);
			}
		});
		
		// Optional preselection walks the levels in order. string1 is looked up only within
		// datas1[index0], and string2 only within datas2[index0][index1]. A negative index stops
		// the walk at that level. Example: if string0 is datas0[3] and string1 is not in
		// datas1[3], only the left wheel moves.
		if(string0 !=null ){
			int index0 = CollectionHelper.indexOf(datas0, string0);
			if(index0 >= 0){
				wheelView0.setCurrentItem(index0);
				if(string1 !=null ){
					int index1 = CollectionHelper.indexOf(datas1[index0], string1);
					if(index1 >= 0){
						wheelView1.setCurrentItem(index1);
						if(string2 !=null ){
							int index2 = CollectionHelper.indexOf(datas2[index0][index1], string2);
							if(index2 >= 0){
								wheelView2.setCurrentItem(index2);
							}
						}
					}
				}
				// The preview is refreshed whenever the left value was found, even if deeper
				// lookups failed.
				showSelect(wheelView0,wheelView1,wheelView2);
			}
		}
		
		Button btnCancel = rootView.findViewById(R.id.btnCancel);
		// The cancel button is optional in the layout; the null check lets layouts without it
		// work.
		if(btnCancel != null){
			btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
		}
		
		btnConfirm = rootView.findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirmed text uses the same lenient join as the preview, so wheels left at
				// index 0 are omitted.
				String selectData = getSelectData(wheelView0,wheelView1,wheelView2,false);
				setReturnText(selectData);
				popupWindow.dismiss();
			}
		});
		
		popupWindow.setWidth(width);
		popupWindow.setHeight(height / 2);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		// Unlike the one- and two-wheel popups, touches outside are not delivered to this popup.
		popupWindow.setOutsideTouchable(false);

		return popupWindow;
	}

	/** 组合文字后显示 */
	private void showSelect(WheelView wheelView0,WheelView wheelView1,WheelView wheelView2) {
		// Recomputes the joined three-wheel text and puts it in the preview label of the current
		// popup.
		String selectData = getSelectData(wheelView0, wheelView1, wheelView2, false);
		tvShowSelect.setText(selectData);
	}

	/**
	 * 拼接三个滚轮选中的文字，选中下标>0的项才拼接，用横杠分隔
	 * newOrder为true时三个滚轮都须选中（下标>0），否则返回空字符串
	 * @param wheelView0
	 * @param wheelView1
	 * @param wheelView2
	 * @return
	 */
	private String getSelectData(WheelView wheelView0, WheelView wheelView1,
			WheelView wheelView2,boolean newOrder) {
		// Index 0 of each wheel counts as no choice and adds nothing. With newOrder false, indexes
		// 2, 0, 3 with texts "A" and "C" give "A-C", and 0, 1, 0 with text "B" gives "-B". With
		// newOrder true, any zero index returns "".
		String msg = "";
		int cItem0 = wheelView0.getCurrentItem();
		int cItem1 = wheelView1.getCurrentItem();
		int cItem2 = wheelView2.getCurrentItem();
		
		if(newOrder){
			if(cItem0>0 && cItem1>0 && cItem2>0){
				if (cItem0 > 0) {
					String string0 = wheelView0.getViewAdapter().getItemText(cItem0).toString();
					msg = msg + string0 ;
				}
				if (cItem1 > 0) {
					String string1 = wheelView1.getViewAdapter().getItemText(cItem1).toString();
					msg = msg + "-" + string1;
				}
				if (cItem2 > 0) {
					String string2 = wheelView2.getViewAdapter().getItemText(cItem2).toString();
					msg = msg + "-" + string2;
				}
			}
		}else{
			
			if (cItem0 > 0) {
				String string0 = wheelView0.getViewAdapter().getItemText(cItem0).toString();
				msg = msg + string0 ;
			}
			if (cItem1 > 0) {
				String string1 = wheelView1.getViewAdapter().getItemText(cItem1).toString();
				msg = msg + "-" + string1;
			}
			if (cItem2 > 0) {
				String string2 = wheelView2.getViewAdapter().getItemText(cItem2).toString();
				msg = msg + "-" + string2;
			}
		}
		return msg;
	}

	 /** 滚轮改变时联动 */
	private void updateWheel(WheelView wheel,String[][] datas0,int index0) {
		// Replaces the wheel's adapter with one over row datas0[index0] at text size 14 and moves
		// the wheel to item 0. index0 must be a valid row, or the array access throws.
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				mContext, datas0[index0]);
		adapter.setTextSize(14);
		wheel.setViewAdapter(adapter);
		wheel.setCurrentItem(0);
	}
	
	 /** 三个滚轮 滚轮改变时联动 */
	private void updateWheel(WheelView wheel,String[][][] datas0,int index0,int index1) {
		// Three-level variant: the row is datas0[index0][index1], and both indexes must be in
		// range.
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				mContext, datas0[index0][index1]);
		adapter.setTextSize(14);
		wheel.setViewAdapter(adapter);
		wheel.setCurrentItem(0);
	}
	  
	/**
	 * Text adapter for the single-wheel popup; it inflates the single-data item layout and puts
	 * datas[index] into its tvData view.
	 */
	private class MyAdapter extends AbstractWheelTextAdapter{
		
		private String[] datas;

		/** Constructor */
		protected MyAdapter(Context context, String[] datas) {
			super(context, R.layout.popup_wheelview_single_data_item, 0);
			this.datas = datas;
			setItemTextResource(R.id.tvData);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return datas.length;
		}

		@Override
		public CharSequence getItemText(int index) {
			return datas[index];
		}
	}
	
	/**
	 * Same as MyAdapter but with the double-data item layout; used for the left wheel of both the
	 * two- and three-wheel popups.
	 */
	private class DoubleAdapter extends AbstractWheelTextAdapter{
		
		private String[] datas;

		/** Constructor */
		protected DoubleAdapter(Context context, String[] datas) {
			super(context, R.layout.popup_wheelview_double_data_item, 0);
			this.datas = datas;
			setItemTextResource(R.id.tvData);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return datas.length;
		}

		@Override
		public CharSequence getItemText(int index) {
			return datas[index];
		}
	}
	
	/**
	   * 用来填充Wheel的数据
	 */
	private class AdapterForSpinnerExt extends AbstractWheelTextAdapter{
		
		private List<SpinnerExt> datas;

		/** Constructor */
		protected AdapterForSpinnerExt(Context context, List<SpinnerExt> datas) {
			super(context, R.layout.popup_wheelview_single_data_item, 0);
			this.datas = datas;
			setItemTextResource(R.id.tvData);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return datas.size();
		}

		@Override
		public CharSequence getItemText(int index) {
			// The wheel row text comes from SpinnerExt.toString(), not from getText().
			return datas.get(index).toString();
		}
	}
	
	/** 为组件设置TEXT值 */
	private void setReturnText(String tvName) {
		// Android's EditText and Button extend TextView, so the first branch handles all three.
		// Views that are not TextViews are left unchanged.
		if (tvReturnText instanceof TextView) {
			((TextView) tvReturnText).setText(tvName);
		} else if (tvReturnText instanceof EditText) {
			((EditText) tvReturnText).setText(tvName);
		}else if (tvReturnText instanceof Button) {
			((Button) tvReturnText).setText(tvName);
		}
	}
	
	/**
	 * Set only by the list constructor.
	 */
	private WheelCallBack mWheelCallBack;
	
	/**
	 * Receives the SpinnerExt under the wheel when confirm is pressed in list mode, after which
	 * the popup dismisses.
	 */
	public static interface WheelCallBack{
		public void dataInit(SpinnerExt spinnerExt);
	}
	
}
