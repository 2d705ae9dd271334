/*
 * Shows the user's messages. On creation it builds an empty list and its adapter, then runs a
 * request to "getmsglist.ashx" with the stored user name on the app executor. The reply arrives at
 * mHandler: on success it parses the JSON array into Message beans, appends them to the list and
 * refreshes the view. The error codes dismiss the progress dialog and show the error text.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.Clouder;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.adapter.CommonAdapter;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.common.ViewHolder;
import com.lorritra.mobilephone.syngenta.support.custom.CustomProgressDialog;
import com.lorritra.mobilephone.syngenta.support.runnable.BaseRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的消息
 *
 */
public class MessageCenterActivity extends AppBaseActivity {

	private ListView lvMessage;
	private ImageView ivMore;// <<箭头

	/**
	 *  message列表
	 */
	private List<com.lorritra.mobilephone.syngenta.database.beans.Message> mData;

	/**
	 * mData的适配器
	 */
	private CommonAdapter<com.lorritra.mobilephone.syngenta.database.beans.Message> mAdapter;

	/**
	 * 与服务器交互
	 */
	private BaseRunnable mBaseRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		// initView must run before queryMessage, because a success reply writes into mData and
		// mAdapter, which initView creates.
		setHeader("消息",TitleType.Single);
		initView();
		queryMessage();
		initListener();
	}
	/**
	 * Appends to mData without clearing it. Each JSON object's msgType, msgTitle, msgContent,
	 * SendTime and IsRead values go into the constructor in that order.
	 */
	protected void initDate(String result) {
		JSONArray jsonArray = JSONHelper.getJSONArray(result);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = JSONHelper.getJSONObject(jsonArray, i);
			com.lorritra.mobilephone.syngenta.database.beans.Message object = new com.lorritra.mobilephone.syngenta.database.beans.Message( JSONHelper.getString(jsonObject, "msgType"),
					JSONHelper.getString(jsonObject, "msgTitle"),
					JSONHelper.getString(jsonObject, "msgContent"),
					JSONHelper.getString(jsonObject, "SendTime"),
					JSONHelper.getString(jsonObject, "IsRead"));
			mData.add(object);
		}
		// Called once after the loop, so the list redraws a single time for the whole batch.
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * 查询消息列表
	 *
	 */
	private void queryMessage() {
		CustomProgressDialog.createDialog(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("Username", MyApp.shared.getValueByKey("userName"));
		mBaseRunnable = new BaseRunnable(this, mHandler);
		mBaseRunnable.setTargetUrl("getmsglist.ashx");
		mBaseRunnable.setParams(params);
		MyApp.getExecutorInstance().execute(mBaseRunnable);
	}

	@SuppressWarnings("deprecation")
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				// This code carries a plain String, while -1 and -2 carry a String[] with the
				// message at index 0.
				case Clouder.ERROR_STATUS9:
					CustomProgressDialog.dismissDialog();
					MyDialog.showToast(MessageCenterActivity.this, (String) msg.obj);
					break;
				// 未连接到服务器
				case -1:
					// 获取消息出错时，显示错误信息
				case -2:
					CustomProgressDialog.dismissDialog();
					String[] reply = (String[]) msg.obj;
					MyDialog.showToast(MessageCenterActivity.this, reply[0]);
					break;
				// 获取message成功
				case 0:
					// The dialog is dismissed only after parsing, so it stays up while the rows
					// are added.
					reply = (String[]) msg.obj;
					String result = reply[1];

					initDate(result);
					CustomProgressDialog.dismissDialog();

					break;
				default:
					break;
			}
			return false;

		}

	});

	private void initListener() {
	}

	private void setMessageAdapter() {
		// The adapter shares the mData list, so rows appended in initDate appear after
		// notifyDataSetChanged.
		mAdapter = new CommonAdapter<com.lorritra.mobilephone.syngenta.database.beans.Message>(this, mData, R.layout.message_item) {

			@Override
			public void convert(ViewHolder helper, com.lorritra.mobilephone.syngenta.database.beans.Message item) {
				helper.setText(R.id.tvType, item.getType());
				helper.setText(R.id.tvTitle, item.getTitle());
				helper.setText(R.id.tvOutline, item.getOutline());
				// A tab character is appended after the publish date.
				helper.setText(R.id.tvPublishDate, item.getPublishDate()+ "\t");
			}
		};
		lvMessage.setAdapter(mAdapter);
	}

	private void initView() {
		lvMessage = findViewById(R.id.lvMessage);
		ivMore = findViewById(R.id.ivMore);
		// The list must exist before setMessageAdapter hands it to the adapter.
		mData = new ArrayList<com.lorritra.mobilephone.syngenta.database.beans.Message>();
		setMessageAdapter();
	}

}
