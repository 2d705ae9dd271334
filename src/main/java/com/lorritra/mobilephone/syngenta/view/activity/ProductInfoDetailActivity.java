/*
 * Loads one product news item from the server and shows its title, time, image and text. onCreate
 * reads the Intent extras, shows a progress dialog and hands a BaseRunnable to the app's executor
 * to call getsysmsgdetail.ashx with the item's id. The runnable reports back through mHandler. The
 * handler either fills the views through initDate or shows an error toast, and closes the dialog
 * in each case.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.Clouder;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.ProductInfo;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.common.ImageOptionUtil;
import com.lorritra.mobilephone.syngenta.support.custom.CustomProgressDialog;
import com.lorritra.mobilephone.syngenta.support.runnable.BaseRunnable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProductInfoDetailActivity extends AppBaseActivity {
	private TextView tvTitle;
	private TextView tvTheme;
	private TextView tvDatetime;
	private ImageView ivItem;
	private TextView tvContent;
	private BaseRunnable mBaseRunnable;
	private Bundle mBundle;
	/**
	 * What msg.obj holds depends on msg.what: a String for ERROR_STATUS9, a String[] with the
	 * error text at index 0 for -1 and -2, and a String[] with the JSON at index 1 for 0.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case Clouder.ERROR_STATUS9:
				CustomProgressDialog.dismissDialog();
				MyDialog.showToast(ProductInfoDetailActivity.this, (String) msg.obj);
				break;
			case -1:
			case -2:
				CustomProgressDialog.dismissDialog();
				String[] errorResult = (String[]) msg.obj;
				MyDialog.showToast(ProductInfoDetailActivity.this, errorResult[0]);
				break;
			case 0:
				String[] result = (String[]) msg.obj;
				String json = result[1];
				initDate(json);
				// The dialog is closed only after the views are filled.
				CustomProgressDialog.dismissDialog();
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_info_detail);
		setHeader("产品动态", TitleType.Double);

		initView();

		queryProductInfo();
	}

	protected void initDate(String json) {
		// Reads the MsgContent, Image, ReleaseTime and MsgTitle keys of a single JSON object.
		JSONObject jo = JSONHelper.getJSONObject(json);
		tvContent.setText(JSONHelper.getString(jo, "MsgContent"));
		ImageOptionUtil.setImageByUrl(ivItem, JSONHelper.getString(jo, "Image"));
		tvDatetime.setText(JSONHelper.getString(jo, "ReleaseTime"));
		tvTheme.setText(JSONHelper.getString(jo, "MsgTitle"));


	}

	private void queryProductInfo() {
		// The extras must hold a ProductInfo under "productInfo"; without it productInfo is null
		// and getId throws.
		ProductInfo productInfo = (ProductInfo) mBundle.getSerializable("productInfo");
		CustomProgressDialog.createDialog(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("MsgId", productInfo.getId());
		mBaseRunnable = new BaseRunnable(this, mHandler);
		mBaseRunnable.setTargetUrl("getsysmsgdetail.ashx");
		mBaseRunnable.setParams(params);
		// The request runs off the UI thread; results come back only through mHandler.
		MyApp.getExecutorInstance().execute(mBaseRunnable);
	}

	private void initView() {
		tvTitle = findViewById(R.id.tvTitle);
		tvTheme = findViewById(R.id.tvTheme);
		tvDatetime = findViewById(R.id.tvDatetime);
		ivItem = findViewById(R.id.ivItem);
		tvContent = findViewById(R.id.tvContent);

		// Must run before queryProductInfo, which reads mBundle.
		mBundle = getIntent().getExtras();

	}

}
