/*
 * Fetches the business message list and shows it in a ListView whose rows open the details screen,
 * following the same flow as the activity list. Unlike that list, it queries on every onResume
 * rather than once in onCreateView. Each resume queues a request. When the answer arrives, the
 * handler rebuilds mData, sets a new adapter and re-attaches the click listener, so coming back
 * from the details screen reloads the list with whatever the server returns. onCreateView runs
 * initView before the first resume, so lvBusiness and mBundle exist when the callback fires.
 */
package com.lorritra.mobilephone.syngenta.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.Clouder;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.ProductInfo;
import com.lorritra.mobilephone.syngenta.support.adapter.CommonAdapter;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.common.CrashHandler;
import com.lorritra.mobilephone.syngenta.support.common.ViewHolder;
import com.lorritra.mobilephone.syngenta.support.runnable.BaseRunnable;
import com.lorritra.mobilephone.syngenta.view.activity.ProductInfoDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessInfoFragment extends Fragment {

	private ListView lvBusiness;
	private List<ProductInfo> mData;
	private Bundle mBundle;
	private BaseRunnable mBaseRunnable;

	/**
	 * Replaces mData with a new list built from the JSON array string, one ProductInfo per
	 * element, using the same eight keys. An element that throws JSONException is logged and left
	 * out while the rest still load. For example, four elements with one bad entry give three
	 * rows.
	 */
	protected void initDate(String data) {
		JSONArray jsonArray = JSONHelper.getJSONArray(data);
		mData = new ArrayList<ProductInfo>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				ProductInfo productInfo = new ProductInfo(JSONHelper.getString(
						jsonObject, "MsgId"), JSONHelper.getString(jsonObject,
						"MsgTitle"), JSONHelper.getString(jsonObject,
						"MsgIntro"), JSONHelper.getString(jsonObject, "Image"),
						JSONHelper.getString(jsonObject, "ReleaseTime"),
						JSONHelper.getString(jsonObject, "MsgType"),
						JSONHelper.getString(jsonObject, "MsgChildType"),
						JSONHelper.getString(jsonObject, "IsRead"));
				mData.add(productInfo);
			} catch (JSONException e) {
				CrashHandler.getInstance().saveCatchInfo2File(e);
			}
		}
	}

	/**
	 * The Handler is bound to the constructing thread's looper, so list updates run there. For
	 * what 0, index 1 of the String[] in msg.obj is the body. ERROR_STATUS9 sends a String. -1 and
	 * -2 send a String[] with the message at index 0.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String returnValue = ((String[]) msg.obj)[1];
				initDate(returnValue);
				// Setting a new adapter on each response means a reload after resume replaces the
				// old rows instead of appending to them.
				setProductInfoAdapter();
				setLvProductItemClickListener();
				break;
			case Clouder.ERROR_STATUS9:
				MyDialog.showToast(getActivity(), (String) msg.obj);
				break;
			case -1:
			case -2:
				MyDialog.showToast(getActivity(), ((String[]) msg.obj)[0]);
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_business_info,
				container, false);
		initView(view);
		initListener();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreateView and again each time the fragment returns to the foreground, so
		// one view may send many requests over its life.
		queryProductInfo();
	}

	private void queryProductInfo() {
		Map<String, String> params = new HashMap<String, String>();
		// Sends the user name, the user's usertype and a fixed Type of 2. The activity list sends
		// CustId and Type 3 instead.
		params.put("Username", MyApp.getUserName());
		params.put("Type", "2");
		params.put("usertype", MyApp.getmUser().getUsertype());
		mBaseRunnable = new BaseRunnable(getActivity(), mHandler);
		mBaseRunnable.setTargetUrl("getsysmsg.ashx");
		mBaseRunnable.setParams(params);
		MyApp.getExecutorInstance().execute(mBaseRunnable);
	}

	private void setProductInfoAdapter() {
		lvBusiness.setAdapter(new CommonAdapter<ProductInfo>(getActivity(),
				mData, R.layout.product_info_item) {

			@Override
			public void convert(ViewHolder helper, ProductInfo item) {
				if (StringHelper.isNullOrEmpty(item.getImgUrl()) == false) {
					helper.setImageByUrl(R.id.ivItem, item.getImgUrl());
				}
				helper.setText(R.id.tvTitle, item.getTitle());
				helper.setText(R.id.tvContent, item.getContent());
				helper.setText(R.id.tvPublishDate,
						item.getPublishDate() + "\t");
				// A title is black when IsRead is exactly "0" and grey for any other value.
				TextView tvTitle = helper.getView(R.id.tvTitle);
				// 变色
				if (item.getIsRead().equals("0")) {
					tvTitle.setTextColor(getResources().getColor(
							R.color.c_black));
				} else {
					tvTitle.setTextColor(getResources().getColor(
							R.color.c_aaaaaa));
				}
			}
		});
	}

	private void setLvProductItemClickListener() {
		lvBusiness.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The shared Bundle is overwritten on each click, and the title key is set every
				// time.
				mBundle.putSerializable("productInfo", mData.get(position));
				// position is looked up in the current mData. Each response swaps the list and its
				// adapter together, so they stay in step.
				mBundle.putString("title", "公司介绍");
				Intent intent = new Intent(getActivity(),
						ProductInfoDetailsActivity.class);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});
	}

	private void initListener() {
	}

	private void initView(View view) {
		lvBusiness = view.findViewById(R.id.lvBusiness);
		mBundle = new Bundle();
	}
}
