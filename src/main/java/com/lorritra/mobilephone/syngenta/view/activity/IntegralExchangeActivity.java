/*
 * Fetches the user's orders in the background and shows them as expandable groups. onCreate
 * registers the screen and sets a header whose right icon opens IntegralMallActivity. It binds
 * OrderAdapter over a shared list with an empty view, then sends the saved user name to the server
 * while a progress dialog shows. mHandler gets the reply on the main thread, replaces the list
 * contents, refreshes the adapter and expands every group.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSON;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.Clouder;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.Order;
import com.lorritra.mobilephone.syngenta.support.adapter.OrderAdapter;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.custom.CustomProgressDialog;
import com.lorritra.mobilephone.syngenta.support.runnable.BaseRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 积分兑换：the user's exchange orders from getorderlist.ashx, each order with its lines. OrderAdapter
 * takes the taps on a group, so every group is shown expanded.
 */
public class IntegralExchangeActivity extends AppBaseActivity {
	private ExpandableListView elvOrder;
	/**
	 * Shared with the adapter; only its contents change after initView.
	 */
	private List<Order> mOrders;
	private OrderAdapter mAdapter;
	private BaseRunnable mBaseRunnable;

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// ERROR_STATUS9 carries a message string; -1 and -2 carry a String array with the
			// message at index 0; 0 carries the array with the JSON order list at index 1.
			switch (msg.what) {
			case Clouder.ERROR_STATUS9:
				CustomProgressDialog.dismissDialog();
				MyDialog.showToast(IntegralExchangeActivity.this, (String) msg.obj);
				break;
			case -2:
			case -1:
				CustomProgressDialog.dismissDialog();
				MyDialog.showToast(IntegralExchangeActivity.this, ((String[]) msg.obj)[0]);
				break;
			case 0:
				CustomProgressDialog.dismissDialog();
				mOrders.clear();
				mOrders.addAll(JSON.parseArray(((String[]) msg.obj)[1], Order.class));
				mAdapter.notifyDataSetChanged();
				// Expanding follows notifyDataSetChanged so the new groups already exist; for 3
				// orders, groups 0, 1 and 2 are opened.
				for (int i = 0; i < mOrders.size(); i++) {
					elvOrder.expandGroup(i);
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_exchange);
		MyApp.screenManager.pushActivity(this);
		setOtherHeader("积分兑换", R.drawable.header_mall, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(IntegralExchangeActivity.this, IntegralMallActivity.class);
			}
		});
		initView();
		queryOrder();
	}

	private void initView() {
		elvOrder = findViewById(R.id.elvOrder);
		// The empty view shows whenever the adapter reports no groups.
		elvOrder.setEmptyView(findViewById(R.id.tvEmpty));
		mOrders = new ArrayList<Order>();
		mAdapter = new OrderAdapter(this, mOrders);
		elvOrder.setAdapter(mAdapter);
	}

	private void queryOrder() {
		CustomProgressDialog.createDialog(this);
		Map<String, String> params = new HashMap<String, String>();
		// The user name is read from the shared key-value store under userName.
		params.put("Username", MyApp.shared.getValueByKey("userName"));
		mBaseRunnable = new BaseRunnable(this, mHandler);
		mBaseRunnable.setTargetUrl("getorderlist.ashx");
		mBaseRunnable.setParams(params);
		MyApp.getExecutorInstance().execute(mBaseRunnable);
	}
}
