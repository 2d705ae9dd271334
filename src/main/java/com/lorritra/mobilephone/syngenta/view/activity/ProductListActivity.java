/*
 * Lets the user pick at most two products from a server-supplied name list, with a text filter,
 * and returns the picks to the caller. onCreate wires the widgets and starts a background fetch.
 * mHandler receives the result on the main thread, parses it into the full list and shows a copy.
 * The watcher rebuilds the shown list from the full list on each edit. Shown and full lists hold
 * the same bean objects, so ticks set in onItemClick survive filtering. The confirm button joins
 * the ticked names and returns them with result code 2.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.Clouder;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.SelectProductBean;
import com.lorritra.mobilephone.syngenta.support.adapter.SelectProductAdapter;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.custom.CustomProgressDialog;
import com.lorritra.mobilephone.syngenta.support.runnable.BaseRunnable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductListActivity extends AppBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private EditText et_select;
	private TextView tv_sure;
	private ImageView ivBack;
	private Context context;
	private BaseRunnable mBaseRunnable;
	/**
	 * Full product list; null until the fetch succeeds.
	 */
	private List<SelectProductBean> selectProductBeans;
	/**
	 * The list the adapter shows; ListView positions index into this list, not the full one.
	 */
	private List<SelectProductBean> selectProductBeans_change = new ArrayList<SelectProductBean>();
	private ListView lv_saler;
	SelectProductAdapter selectProductAdapter;
	/**
	 * Scratch counter rebuilt on each item click and zeroed after a tick or untick.
	 */
	int selectedCount = 0;

	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Cleared before the null check, so the shown list empties on each edit until the
			// products arrive.
			selectProductBeans_change.clear();
			// 产品列表尚未加载
			if (selectProductBeans == null) {
				return;
			}
			// Because of the trim, spaces-only text becomes "", and every name contains "", so the
			// whole list shows.
			final String select = et_select.getText().toString().trim();
			if (select != null) {
				for (int i = 0; i < selectProductBeans.size(); i++) {
					// Case-sensitive substring match: "Ab" matches "xAby" but not "xaby".
					if (selectProductBeans.get(i).getProname().contains(select)) {
						selectProductBeans_change.add(selectProductBeans.get(i));
					}
				}
				// A new adapter is attached on each edit, over the same list object.
				selectProductAdapter = new SelectProductAdapter(context,
						selectProductBeans_change);
				lv_saler.setAdapter(selectProductAdapter);
			} else {
				selectProductBeans_change.addAll(selectProductBeans);
				selectProductAdapter = new SelectProductAdapter(context,
						selectProductBeans_change);
				lv_saler.setAdapter(selectProductAdapter);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);
		MyApp.screenManager.pushActivity(this);
		initWeights();

		getProductDisplayList();
	}

	private void initWeights() {
		context = this;
		et_select = findViewById(R.id.et_select);
		tv_sure = findViewById(R.id.tv_sure);
		ivBack = findViewById(R.id.ivBack);
		lv_saler = findViewById(R.id.lv_saler);
		tv_sure.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		lv_saler.setOnItemClickListener(this);
		et_select.addTextChangedListener(watcher);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ticks hidden by the filter count too
		for (int i = 0; i < selectProductBeans.size(); i++) {
			if (selectProductBeans.get(i).isSelect()) {
				selectedCount++;
			}
		}

		// Ticked items are always untick-able; an unticked item is refused once two are ticked.
		// For example, if A and B are ticked and the filter hides B, tapping C counts 2 and shows
		// the limit toast.
		if (selectProductBeans_change.get(position).isSelect()) {
			selectProductBeans_change.get(position).setSelect(false);
			selectProductAdapter.notifyDataSetChanged();
			selectedCount = 0;
		} else if (selectedCount >= 2) {
			MyDialog.showToast(context, "最多选择两件产品");
		} else {
			if (!selectProductBeans_change.get(position).isSelect()) {
				selectProductBeans_change.get(position).setSelect(true);
			}
			selectProductAdapter.notifyDataSetChanged();
			selectedCount = 0;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			MyApp.screenManager.popActivity();
			break;
		case R.id.tv_sure:
			String proname = null;
			// proname collects UTF-8 URL-encoded names and proname_oraginal the raw names, both
			// comma-joined in full-list order. Names "a b" and "c" give "a+b,c" and "a b,c".
			String proname_oraginal = null;
			// every ticked product, also those the filter hides; none before the list has come
			for (int i = 0; selectProductBeans != null && i < selectProductBeans.size(); i++) {
				if (selectProductBeans.get(i).isSelect()) {
					try {
						if (TextUtils.isEmpty(proname)) {
							proname = URLEncoder.encode(
									selectProductBeans.get(i)
											.getProname(), "utf-8");
						} else {
							proname = proname
									+ ","
									+ URLEncoder.encode(
											selectProductBeans.get(i)
													.getProname(), "utf-8");
						}
					} catch (UnsupportedEncodingException e) {
						// UTF-8 is a charset every Java platform supports; if encoding ever
						// failed, only the raw string would get the name.
						e.printStackTrace();
					}

					if (TextUtils.isEmpty(proname_oraginal)) {
						proname_oraginal = selectProductBeans.get(i)
								.getProname();
					} else {
						proname_oraginal = proname_oraginal
								+ ","
								+ selectProductBeans.get(i).getProname();
					}
				}
			}
			// Empty means nothing is ticked or the list never loaded; the screen stays open.
			if (TextUtils.isEmpty(proname)) {
				MyDialog.showToast(context, "请选择产品");
			} else {
				Intent intent = new Intent();
				intent.putExtra("proname", proname);
				intent.putExtra("proname_oraginal", proname_oraginal);
				// The caller receives result code 2 with both name strings.
				setResult(2, intent);
				finish();
			}
			break;

		default:
			break;
		}
	}

	private void getProductDisplayList() {
		CustomProgressDialog.createDialog(this);
		Map<String, String> params = new HashMap<String, String>();
		// The runnable is handed mHandler so its outcome comes back to this screen; the request
		// sends no parameters.
		mBaseRunnable = new BaseRunnable(this, mHandler);
		mBaseRunnable.setTargetUrl("getpronamelist.ashx");
		mBaseRunnable.setParams(params);

		MyApp.getExecutorInstance().execute(mBaseRunnable);
	}

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Failure codes only close the dialog; the full list stays null, so filtering and
			// confirming do nothing.
			case -1:
				CustomProgressDialog.dismissDialog();
				break;
			case -2:
				CustomProgressDialog.dismissDialog();

				break;
			case Clouder.ERROR_STATUS9:
				CustomProgressDialog.dismissDialog();
				break;
			case 0:
				// 产品列表加载成功
				CustomProgressDialog.dismissDialog();
				// The success payload is a String array whose second element holds the JSON
				// product array.
				String json = ((String[]) msg.obj)[1];
				selectProductBeans = JSON.parseArray(json,
						SelectProductBean.class);

				// Shows the full list whatever is in the filter box; typed text applies only from
				// the next edit.
				selectProductBeans_change.clear();
				selectProductBeans_change.addAll(selectProductBeans);
				selectProductAdapter = new SelectProductAdapter(context,
						selectProductBeans_change);
				lv_saler.setAdapter(selectProductAdapter);
				break;
			default:
				break;
			}
			return false;
		}
	});
}
