/*
 * Shows a list of upload log rows that initData builds locally: ten UploadLog entries made from
 * fixed literal strings. onCreateView finds the list view, fills mData, and then sets a
 * CommonAdapter that copies each entry's fields into the row layout's text views.
 */
package com.lorritra.mobilephone.syngenta.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.UploadLog;
import com.lorritra.mobilephone.syngenta.support.adapter.CommonAdapter;
import com.lorritra.mobilephone.syngenta.support.common.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class UploadLogFragment extends Fragment {

	private ListView lvIdcodes;
	private List<UploadLog> mData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_upload_log, container,
				false);
		// initView must run before setLvIdcodeAdapter, which sets the adapter on lvIdcodes, and
		// initData must run before it too, because the adapter is given the mData list.
		initView(view);
		initData();
		setLvIdcodeAdapter();
		initListener();
		return view;
	}

	private void setLvIdcodeAdapter() {
		lvIdcodes.setAdapter(new CommonAdapter<UploadLog>(getActivity(), mData,
				R.layout.upload_log_item) {

			@Override
			public void convert(ViewHolder helper, UploadLog item) {
				// Six getters fill six text views of upload_log_item, one value per view.
				helper.setText(R.id.tvProductName, item.getProductName());
				helper.setText(R.id.tvBatchNum, item.getBatchNum());
				helper.setText(R.id.tvTotal, item.getTotal());
				helper.setText(R.id.tvDatetime, item.getDate());
				helper.setText(R.id.tvStatus, item.getStatus());
				helper.setText(R.id.tvIntegral, item.getIntegral());
			}
		});
	}

	/**
	 * Always builds ten identical rows from literal strings, and reads no network or database
	 * data.
	 */
	private void initData() {
		mData = new ArrayList<UploadLog>();
		for (int i = 0; i < 10; i++) {
			UploadLog uploadLog = new UploadLog("productName", "batchNum",
					"total", "status", "integral", "date");
			mData.add(uploadLog);
		}
	}

	private void initListener() {

	}

	private void initView(View view) {
		lvIdcodes = view.findViewById(R.id.lvIdcodes);
	}
}
