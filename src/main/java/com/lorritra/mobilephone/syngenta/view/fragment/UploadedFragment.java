/*
 * Shows a list of Idcode rows that initData builds locally: ten entries made from fixed literal
 * strings. onCreateView finds the list view, fills mData, and then sets a CommonAdapter that shows
 * four fields of each entry in the product_uploaded_item layout.
 */
package com.lorritra.mobilephone.syngenta.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.Idcode;
import com.lorritra.mobilephone.syngenta.support.adapter.CommonAdapter;
import com.lorritra.mobilephone.syngenta.support.common.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class UploadedFragment extends Fragment {

	private ListView lvIdcodes;
	private List<Idcode> mData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_uploaded, container,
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
		lvIdcodes.setAdapter(new CommonAdapter<Idcode>(getActivity(), mData,
				R.layout.product_uploaded_item) {

			@Override
			public void convert(ViewHolder helper, Idcode item) {
				// Only four Idcode fields are shown: productNo in tvProductName, batchNumber in
				// tvBatchNum, number in tvTotal and productDate in tvDatetime.
				helper.setText(R.id.tvProductName, item.getProductNo());
				helper.setText(R.id.tvBatchNum, item.getBatchNumber());
				helper.setText(R.id.tvTotal, item.getNumber());
				helper.setText(R.id.tvDatetime, item.getProductDate());
			}
		});
	}

	/**
	 * Ten identical entries built from literal strings, with the last three constructor arguments
	 * left empty.
	 */
	private void initData() {
		mData = new ArrayList<Idcode>();
		for (int i = 0; i < 10; i++) {
			 Idcode idcode = new Idcode("idcode", "billNo",
			 "outOrganId","outWarehouseId", "inOrganId","inWarehouseId",
			 "productNo", "productDate", "batchNumber","operateType",
			 "operateSubType", "userName", "productUnit","number",
			 "codeType", "","","");
			mData.add(idcode);
		}
	}

	private void initListener() {

	}

	private void initView(View view) {
		lvIdcodes = view.findViewById(R.id.lvIdcodes);
	}
}
