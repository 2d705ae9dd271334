/*
 * Shows product information items fetched from the server, filtered by six category tabs. onResume
 * selects the All tab and sends a request on the app's shared executor. The reply comes back
 * through mHandler, which parses the JSON body into mData with initDate, rebuilds the filtered
 * list mFilterData and its adapter, and sets the item click listener. Tab clicks only change mType
 * and refilter the data already loaded, with no new request. Tapping an item passes the matching
 * filtered ProductInfo to ProductInfoDetailsActivity inside a reused Bundle.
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
import com.lorritra.mobilephone.syngenta.support.custom.CustomProgressDialog;
import com.lorritra.mobilephone.syngenta.support.runnable.BaseRunnable;
import com.lorritra.mobilephone.syngenta.view.activity.ProductInfoDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfoFragment extends Fragment implements
		android.view.View.OnClickListener {

	/**
	 * Category tabs; onClick colours the selected one c_orange and all the others c_666666.
	 */
	private TextView tvAll, tvKillBug, tvKillGrass, tvKillBacteria, tvZhongYi,
			tvFertilizer;
	private ListView lvProduct;
	private BaseRunnable mBaseRunnable;
	private Bundle mBundle;
	/**
	 * Selected category: 0 shows every item, and 1 to 5 keep only items whose child id parses to
	 * that number.
	 */
	private int mType = 0;
	/**
	 * mData holds every item parsed from the last reply, and mFilterData is the subset backing the
	 * list, so list positions index into mFilterData, not mData.
	 */
	private List<ProductInfo> mData = new ArrayList<ProductInfo>(), mFilterData;
	/**
	 * Created without a Looper, so it is bound to the looper of the thread that constructs the
	 * fragment, and its callbacks run on that thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Codes -2 and -1 carry a String[] whose first element is shown as a toast; 0 carries
			// a String[] whose second element is the JSON body; ERROR_STATUS9 carries a plain
			// String. Each of these branches dismisses the progress dialog opened by
			// queryProductInfo.
			switch (msg.what) {
			case -2:
			case -1:
				CustomProgressDialog.dismissDialog();
				MyDialog.showToast(getActivity(), ((String[]) msg.obj)[0]);
				break;
			case 0:
				String msgBody = ((String[]) msg.obj)[1];
				CustomProgressDialog.dismissDialog();
				// mData must be refilled before setProductInfoAdapter copies it into mFilterData
				// with the current mType, so a tab chosen while the request was running is kept.
				initDate(msgBody);
				setProductInfoAdapter();
				setLvProductItemClickListener();
				break;
			case Clouder.ERROR_STATUS9:
				CustomProgressDialog.dismissDialog();
				MyDialog.showToast(getActivity(), (String) msg.obj);
				break;
			}
			// Returning false means the Handler's own handleMessage still runs after this
			// callback.
			return false;
		}
	});

	/**
	 * Replaces the contents of mData with the elements of the JSON array in msgBody, reusing the
	 * existing list object when there is one.
	 */
	protected void initDate(String msgBody) {
		JSONArray jsonArray = JSONHelper.getJSONArray(msgBody);
		if (null == mData) {
			mData = new ArrayList<ProductInfo>();
		} else {
			mData.clear();
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			// A JSONException on one element is written to file and only that element is skipped;
			// the remaining elements are still added.
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				ProductInfo productInfo = new ProductInfo(
					JSONHelper.getString(jsonObject, "MsgId"),
					JSONHelper.getString(jsonObject, "MsgTitle"), 
					JSONHelper.getString(jsonObject, "MsgIntro"),
					JSONHelper.getString(jsonObject, "Image"), 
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
		// initView must run before initListener, because the listeners are set on the views that
		// initView finds.
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_product_info, container,
				false);
		initView(view);
		initListener();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resets the tab to All and shows whatever mData already holds until the new reply arrives
		// and rebuilds the list.
		onClick(tvAll);
		queryProductInfo();
	}

	/** 产品资讯查询 */
	private void queryProductInfo() {
		// Opens the progress dialog that every handled message code dismisses.
		CustomProgressDialog.createDialog(getActivity());
		Map<String, String> params = new HashMap<String, String>();
		params.put("Username", MyApp.getUserName());
		params.put("Type", "1");
		params.put("usertype", MyApp.getmUser().getUsertype());
		// A new runnable is made for each query, and its results go to mHandler.
		mBaseRunnable = new BaseRunnable(getActivity(), mHandler);
		mBaseRunnable.setTargetUrl("getsysmsg.ashx");
		mBaseRunnable.setParams(params);
		MyApp.getExecutorInstance().execute(mBaseRunnable);
	}

	/**
	 * Rebuilds mFilterData from mData according to mType and sets a fresh adapter on every call.
	 * For example, with mType 2 an item whose child id is "2" is kept and one with "3" is dropped,
	 * while mType 0 copies all items.
	 */
	private void setProductInfoAdapter() {
		if (null == mFilterData) {
			mFilterData = new ArrayList<ProductInfo>();
		} else {
			mFilterData.clear();
		}
		if (mType == 0) {
			mFilterData.addAll(mData);
		} else {
			for (int i = 0; i < mData.size(); i++) {
				ProductInfo info = mData.get(i);
				// Each item's child id must parse as an integer here, or Integer.valueOf throws.
				if (mType == Integer.valueOf(info.getMsgChildId())) {
					mFilterData.add(info);
				}
			}
		}
		lvProduct.setAdapter(new CommonAdapter<ProductInfo>(getActivity(),
				mFilterData, R.layout.product_info_item) {

			@Override
			public void convert(ViewHolder helper, ProductInfo item) {
				// The image is loaded only when a URL is present.
				if (!StringHelper.isNullOrEmpty(item.getImgUrl())) {
					helper.setImageByUrl(R.id.ivItem, item.getImgUrl());
				}
				helper.setText(R.id.tvTitle, item.getTitle());
				helper.setText(R.id.tvContent, item.getContent());
				helper.setText(R.id.tvPublishDate,
						item.getPublishDate() + "\t");

				TextView tvTitle = helper.getView(R.id.tvTitle);
				// An IsRead value of "0" shows the title in black, and any other value shows it in
				// grey.
				if (item.getIsRead().equals("0")) {
					tvTitle.setTextColor(getResources().getColor(R.color.c_black));
				} else {
					tvTitle.setTextColor(getResources().getColor(R.color.c_aaaaaa));
				}
			}
		});
	}

	private void setLvProductItemClickListener() {
		lvProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mFilterData, which backs the adapter. The same mBundle is
				// reused, so these two keys are overwritten on each tap.
				mBundle.putSerializable("productInfo",
						mFilterData.get(position));
				mBundle.putString("title", "产品详情");
				Intent intent = new Intent(getActivity(),
						ProductInfoDetailsActivity.class);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});
	}

	private void initListener() {
		tvAll.setOnClickListener(this);
		tvKillBug.setOnClickListener(this);
		tvKillGrass.setOnClickListener(this);
		tvKillBacteria.setOnClickListener(this);
		tvZhongYi.setOnClickListener(this);
		tvFertilizer.setOnClickListener(this);
	}

	/**
	 * Finds the tab and list views, marks All as selected by default, and creates the Bundle that
	 * item clicks reuse.
	 */
	private void initView(View view) {
		tvAll = view.findViewById(R.id.tvAll);
		tvKillBug = view.findViewById(R.id.tvKillBug);
		tvKillGrass = view.findViewById(R.id.tvKillGrass);
		tvKillBacteria = view.findViewById(R.id.tvKillBacteria);
		tvZhongYi = view.findViewById(R.id.tvZhongYi);
		tvFertilizer = view.findViewById(R.id.tvFertilizer);
		lvProduct = view.findViewById(R.id.lvProduct);

		tvAll.setTextColor(getResources().getColor(R.color.c_orange));

		mBundle = new Bundle();
	}

	@Override
	public void onClick(View v) {
		// Each branch colours the chosen tab orange and the other five grey, sets mType to a value
		// from 0 to 5, and refilters the data already loaded without sending a request.
		switch (v.getId()) {
		case R.id.tvAll:
			tvAll.setTextColor(getResources().getColor(R.color.c_orange));
			tvKillBug.setTextColor(getResources().getColor(R.color.c_666666));
            tvKillGrass.setTextColor(getResources().getColor(R.color.c_666666));
            tvKillBacteria.setTextColor(getResources().getColor(R.color.c_666666));
            tvZhongYi.setTextColor(getResources().getColor(R.color.c_666666));
            tvFertilizer.setTextColor(getResources().getColor(R.color.c_666666));
			mType = 0;
			setProductInfoAdapter();
			break;
		case R.id.tvKillBug:
			tvAll.setTextColor(getResources().getColor(R.color.c_666666));
			tvKillBug.setTextColor(getResources().getColor(R.color.c_orange));
            tvKillGrass.setTextColor(getResources().getColor(R.color.c_666666));
            tvKillBacteria.setTextColor(getResources().getColor(R.color.c_666666));
            tvZhongYi.setTextColor(getResources().getColor(R.color.c_666666));
            tvFertilizer.setTextColor(getResources().getColor(R.color.c_666666));
			mType = 1;
			setProductInfoAdapter();
			break;
		case R.id.tvKillGrass:
			tvAll.setTextColor(getResources().getColor(R.color.c_666666));
			tvKillBug.setTextColor(getResources().getColor(R.color.c_666666));
            tvKillGrass.setTextColor(getResources().getColor(R.color.c_orange));
            tvKillBacteria.setTextColor(getResources().getColor(R.color.c_666666));
            tvZhongYi.setTextColor(getResources().getColor(R.color.c_666666));
            tvFertilizer.setTextColor(getResources().getColor(R.color.c_666666));
			mType = 2;
			setProductInfoAdapter();
			break;
		case R.id.tvKillBacteria:
			tvAll.setTextColor(getResources().getColor(R.color.c_666666));
			tvKillBug.setTextColor(getResources().getColor(R.color.c_666666));
            tvKillGrass.setTextColor(getResources().getColor(R.color.c_666666));
            tvKillBacteria.setTextColor(getResources().getColor(R.color.c_orange));
            tvZhongYi.setTextColor(getResources().getColor(R.color.c_666666));
            tvFertilizer.setTextColor(getResources().getColor(R.color.c_666666));
			mType = 3;
			setProductInfoAdapter();
			break;
		case R.id.tvZhongYi:
			tvAll.setTextColor(getResources().getColor(R.color.c_666666));
			tvKillBug.setTextColor(getResources().getColor(R.color.c_666666));
            tvKillGrass.setTextColor(getResources().getColor(R.color.c_666666));
            tvKillBacteria.setTextColor(getResources().getColor(R.color.c_666666));
            tvZhongYi.setTextColor(getResources().getColor(R.color.c_orange));
            tvFertilizer.setTextColor(getResources().getColor(R.color.c_666666));
			mType = 4;
			setProductInfoAdapter();
			break;
		case R.id.tvFertilizer:
			tvAll.setTextColor(getResources().getColor(R.color.c_666666));
			tvKillBug.setTextColor(getResources().getColor(R.color.c_666666));
            tvKillGrass.setTextColor(getResources().getColor(R.color.c_666666));
            tvKillBacteria.setTextColor(getResources().getColor(R.color.c_666666));
            tvZhongYi.setTextColor(getResources().getColor(R.color.c_666666));
            tvFertilizer.setTextColor(getResources().getColor(R.color.c_orange));
			mType = 5;
			setProductInfoAdapter();
			break;

		default:
			break;
		}
	}
}
