/*
 * Shows a list of product information messages fetched from the server. Each time the fragment
 * resumes, it sends a request to getsysmsg.ashx on the shared executor, with the user name, the
 * user type and a fixed Type value. The result comes back to mHandler. On success it parses the
 * JSON array into mData, builds a fresh adapter over it and sets the row click listener; on
 * failure it shows a toast instead. Tapping a row opens ProductInfoDetailsActivity with the chosen
 * ProductInfo and a title in the extras.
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

public class CommonInfoFragment extends Fragment {

	private ListView lvCommon;
	private Bundle mBundle;
	private BaseRunnable mBaseRunnable;
	private List<ProductInfo> mData;

	/**
	 * Dispatches on msg.what: -1 and -2 carry a String array whose first entry is the message to
	 * show, ERROR_STATUS9 carries a plain String, and 0 carries a String array whose second entry
	 * is the JSON reply; other codes are ignored. Because it is built with a Callback and no
	 * looper, the Handler uses the looper of the thread that creates the fragment.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case -2:
			case -1:
				MyDialog.showToast(getActivity(),
						((String[]) msg.obj)[0]);
				break;
			case Clouder.ERROR_STATUS9:
				MyDialog.showToast(getActivity(), (String) msg.obj);
				break;
			// Order matters here: mData must be filled before the adapter is built over it, and
			// the click listener reads mData by position.
			case 0:
				String json = ((String[]) msg.obj)[1];
				initDate(json);
				setProductInfoAdapter();
				setLvProductItemClickListener();
				break;
			}
			return false;
		}
	});

	/**
	 * Replaces mData with a new list on every call, so a reload never appends to old rows; each
	 * array element becomes one ProductInfo built from eight string keys.
	 */
	protected void initDate(String json) {
		JSONArray jsonArray = JSONHelper.getJSONArray(json);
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_common_info, container,
				false);
		initView(view);
		initListener();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Querying here rather than in onCreateView reloads the list each time the fragment comes
		// back to the foreground, for example after returning from the detail activity.
		queryProductInfo();
	}

	private void queryProductInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Username", MyApp.getUserName());
		params.put("Type", "4");
		params.put("usertype", MyApp.getmUser().getUsertype());
		mBaseRunnable = new BaseRunnable(getActivity(), mHandler);
		mBaseRunnable.setTargetUrl("getsysmsg.ashx");
		mBaseRunnable.setParams(params);
		MyApp.getExecutorInstance().execute(mBaseRunnable);
	}

	private void setProductInfoAdapter() {
		lvCommon.setAdapter(new CommonAdapter<ProductInfo>(getActivity(),
				mData, R.layout.product_info_item) {

			@Override
			public void convert(ViewHolder helper, ProductInfo item) {
				// Only rows with a non-empty image URL load an image.
				if (!StringHelper.isNullOrEmpty(item.getImgUrl())) {
					helper.setImageByUrl(R.id.ivItem, item.getImgUrl());
				}

				helper.setText(R.id.tvTitle, item.getTitle());
				helper.setText(R.id.tvContent, item.getContent());
				helper.setText(R.id.tvPublishDate,
						item.getPublishDate() + "\t");
				TextView tvTitle = helper.getView(R.id.tvTitle);
				// Unread rows, where IsRead is "0", get a black title; any other value gives a
				// grey one.
				if (item.getIsRead().equals("0")) {
					tvTitle.setTextColor(getResources().getColor(R.color.c_black));
				}else{
					tvTitle.setTextColor(getResources().getColor(R.color.c_aaaaaa));
				}
				
			}

		});
	}

	private void setLvProductItemClickListener() {
		// position indexes mData directly, which holds because the adapter set just before was
		// built over that same list.
		lvCommon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// mBundle is created once per view and reused for every click, so these keys are
				// overwritten each time.
				mBundle.putSerializable("productInfo", mData.get(position));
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
		lvCommon = view.findViewById(R.id.lvCommon);

		// One Bundle per created view, which the row click listener then reuses.
		mBundle = new Bundle();
	}
}
