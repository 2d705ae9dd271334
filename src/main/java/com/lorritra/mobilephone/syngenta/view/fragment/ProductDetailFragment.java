/*
 * Shows one exchangeable product and lets the user choose how many to exchange. onCreateView reads
 * the Product passed in the arguments under "product", shows a progress dialog and requests
 * getexchangeprodetail.ashx with its ProId. mHandler then closes the dialog and, on success, fills
 * in the name, points, image and price. The plus and minus buttons and typing in the count field
 * all update the total, price times count, partly through a text watcher. The exchange button adds
 * the count to the same arguments bundle and starts ExchangeConfirmActivity with it.
 */
package com.lorritra.mobilephone.syngenta.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.Clouder;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.Product;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.common.ImageOptionUtil;
import com.lorritra.mobilephone.syngenta.support.custom.CustomProgressDialog;
import com.lorritra.mobilephone.syngenta.support.runnable.BaseRunnable;
import com.lorritra.mobilephone.syngenta.view.activity.ExchangeConfirmActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProductDetailFragment extends Fragment implements View.OnClickListener {

	private TextView tvProductName;
	private TextView tvIntegral;
	private ImageView ivSubtract;
	private ImageView ivPlus;
	private ImageView ivProduct;
	private EditText etCount;
	private TextView tvToTalIntegral;
	private TextView tvExchange;
	private Bundle mBundle;
	private BaseRunnable mBaseRunnable;

	/**
	 * Points per item, parsed from the Integral field of the reply; it stays 0 until a reply with
	 * a non-empty Integral arrives, so any total shown before then is 0.0.
	 */
	private double price = 0;
	private final String  DEFAULT_COUNT = "1";
	/**
	 * -1 and -2 carry a String array with the message first, ERROR_STATUS9 a String, and 0 a
	 * String array with the JSON reply second; the progress dialog is dismissed in each of these
	 * four cases.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case -2:
			case -1:
				CustomProgressDialog.dismissDialog();
				MyDialog.showToast(getActivity(),
						((String[]) msg.obj)[0]);
				break;
			case Clouder.ERROR_STATUS9:
				CustomProgressDialog.dismissDialog();
				MyDialog.showToast(getActivity(), (String) msg.obj);
				break;
			case 0:
				CustomProgressDialog.dismissDialog();
				String json = ((String[]) msg.obj)[1];
				initData(json);
				break;
			}
			return false;
		}
	});

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	/**
	 * price has to be set before initEtCount, because setting the count text fires the watcher,
	 * which computes the total from price; with Integral "120" the field becomes 1 and the total
	 * 120.0.
	 */
	protected void initData(String json) {
		JSONObject  jsonObject = JSONHelper.getJSONObject(json);
        Product product = new Product(JSONHelper.getString(jsonObject, "ProId"), JSONHelper.getString(jsonObject, "ProName"),
        		JSONHelper.getString(jsonObject, "Integral"), JSONHelper.getString(jsonObject, "ProImage"),
        		JSONHelper.getString(jsonObject, "ProContent"),"","");
        tvProductName.setText(product.getName());
        tvIntegral.setText(product.getIntegral());
        if (!TextUtils.isEmpty(product.getIntegral())) {
        	price = Double.parseDouble(product.getIntegral());
        }
        
        ImageOptionUtil.setImageByUrl(ivProduct, product.getImgUrl());
        initEtCount();
        //设置合计积分
        tvToTalIntegral.setText(price+"");
	}

	private void initEtCount() {
		etCount.setText(DEFAULT_COUNT);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.product_detail, container, false);
		// initView runs first because it stores the arguments in mBundle, which queryProductDetail
		// reads straight away.
		initView(view);
		queryProductDetail();
		initListener();
		return view;
	}

	private void queryProductDetail() {
		// Requires arguments holding a Product under "product"; only its product id is sent in the
		// request.
		Product product = (Product) mBundle.getSerializable("product");
		CustomProgressDialog.createDialog(getActivity());
		Map<String,String> params = new HashMap<String, String>();
		params.put("ProId", product.getProductId());
		mBaseRunnable = new BaseRunnable(getActivity(), mHandler);
		mBaseRunnable.setTargetUrl("getexchangeprodetail.ashx");
		mBaseRunnable.setParams(params);
		MyApp.getExecutorInstance().execute(mBaseRunnable);
	}

	private void initView(View view) {
		tvProductName = view.findViewById(R.id.tvProductName);
		tvIntegral = view.findViewById(R.id.tvIntegral);
		ivSubtract= view.findViewById(R.id.ivSubtract);
		etCount = view.findViewById(R.id.etCount);
		ivPlus = view.findViewById(R.id.ivPlus);
		ivProduct= view.findViewById(R.id.ivProduct);
		tvToTalIntegral = view.findViewById(R.id.tvToTalIntegral);
		tvExchange = view.findViewById(R.id.tvExchange);
		
		mBundle = getArguments();
	}

	private void initListener() {
		tvExchange.setOnClickListener(this);
		ivPlus.setOnClickListener(this);
		ivSubtract.setOnClickListener(this);
		setEtCountTextChangeListener();
	}

	private void setEtCountTextChangeListener() {
		etCount.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Fires on every change, including setText from the plus and minus buttons. An
				// emptied field counts as DEFAULT_COUNT, here, in plus and minus and when passed on.
				int newCount = Integer.parseInt(s.length() == 0 ? DEFAULT_COUNT : s.toString());
				// The total is a double turned into text, so a price of 120 and a count of 3 shows
				// 360.0.
				tvToTalIntegral.setText(price*newCount+"");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
    	case R.id.ivSubtract://减
    		substractEvent();
    		break;
    	case R.id.ivPlus://加
    		plusEvent();
    		break;
    	case R.id.tvExchange://兑换
    		Intent intent = new Intent(getActivity(), ExchangeConfirmActivity.class);
    		// mBundle is the fragment's own arguments bundle, so the count is written into it and
    		// the activity receives the product together with the count.
    		mBundle.putString("count", etCount.length() == 0 ? DEFAULT_COUNT : etCount.getText().toString());
    		intent.putExtras(mBundle);
    		getActivity().startActivity(intent);
    		break;
    	}
		
	}

	private void substractEvent() {
		int count = Integer.parseInt(etCount.length() == 0 ? DEFAULT_COUNT : etCount.getText().toString());
		// Pressing minus at a count of 1 leaves it unchanged; from 3 it goes to 2 and the total to
		// price times 2.
		if (count == Integer.parseInt(DEFAULT_COUNT)) {
			return;
		}
		
		int newCount = --count;
		showCountAndIntegral(newCount);
	}

	private void plusEvent() {
		int count = Integer.parseInt(etCount.length() == 0 ? DEFAULT_COUNT : etCount.getText().toString());
		int newCount = ++count;
		showCountAndIntegral(newCount);
	}

	private void showCountAndIntegral(int newCount) {
		// Setting the text fires the watcher, which already sets this same total; the next line
		// then writes it again.
		etCount.setText(newCount+"");
		tvToTalIntegral.setText(price*newCount+"");
		
	}
	
}
