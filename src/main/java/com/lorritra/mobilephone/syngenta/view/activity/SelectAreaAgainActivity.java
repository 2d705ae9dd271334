/*
 * Shows a list of areas handed in by the caller and returns the tapped area's code and name as
 * this activity's result. onCreate registers the screen with MyApp.screenManager and then calls
 * initWeights. initWeights copies the "area" extra into arealist, which both the adapter and the
 * click handler read by position.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.AreaData;
import com.lorritra.mobilephone.syngenta.support.adapter.SelectAreaAgainAdapter;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;

import java.util.ArrayList;
import java.util.List;

public class SelectAreaAgainActivity extends AppBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView lv_area;
	private Context context;
	private SelectAreaAgainAdapter selectAreaAgainAdapter;
	private List<AreaData.ArealistBean> arealist = new ArrayList<AreaData.ArealistBean>();
	private ImageView ivBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_area_again);

		MyApp.screenManager.pushActivity(this);

		initWeights();
	}

	private void initWeights() {
		context = this;
		// Clearing first means arealist holds only this intent's areas. The launching intent must
		// carry a serializable List of ArealistBean under the key "area".
		arealist.clear();
		arealist.addAll((List<AreaData.ArealistBean>) getIntent()
				.getSerializableExtra("area"));

		ivBack = findViewById(R.id.ivBack);
		ivBack.setOnClickListener(this);

		lv_area = findViewById(R.id.lv_area);
		lv_area.setOnItemClickListener(this);
		selectAreaAgainAdapter = new SelectAreaAgainAdapter(context, arealist);
		lv_area.setAdapter(selectAreaAgainAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// The position indexes arealist directly because the adapter was built on this same list.
		intent.putExtra("area_code", arealist.get(position).getAreacode());
		intent.putExtra("area_name", arealist.get(position).getAreaname());
		// Result code 2, with extras "area_code" and "area_name", goes back to the activity that
		// started this one for a result.
		setResult(2, intent);
		finish();
		MyApp.screenManager.popActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.ivBack:
				MyApp.screenManager.popActivity();
				break;
		}
	}
}
