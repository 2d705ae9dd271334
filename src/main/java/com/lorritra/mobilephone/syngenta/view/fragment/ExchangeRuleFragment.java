/*
 * Shows a fixed list of two exchange rules, each an id and a text, built in code rather than
 * fetched. onCreateView finds the list view, fills mData, then attaches a CommonAdapter that binds
 * each rule's id and content into a row.
 */
package com.lorritra.mobilephone.syngenta.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.ExchangeRule;
import com.lorritra.mobilephone.syngenta.support.adapter.CommonAdapter;
import com.lorritra.mobilephone.syngenta.support.common.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ExchangeRuleFragment extends Fragment {
	
    private Bundle mBundle;
    private List<ExchangeRule> mData;
    private ListView lvRule;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.exchange_rule, container, false);
		// initView and initData must run first, because initListener sets the adapter over lvRule
		// and mData and would otherwise hit null.
		initView(view);
		initData();
		initListener();
		return view;
	}

	private void initListener() {
		lvRule.setAdapter(new CommonAdapter<ExchangeRule>(getActivity(), mData, R.layout.exchange_rule_item) {

			@Override
			public void convert(ViewHolder helper, ExchangeRule item) {
				helper.setText(R.id.tvId, item.getId());
				helper.setText(R.id.tvContent, item.getContent());
			}
		});
		
	}

	private void initData() {
		// Rebuilt on every onCreateView, so each new view starts from the same two rules.
		mData = new ArrayList<ExchangeRule>();
		ExchangeRule firstRule = new ExchangeRule("1", "支付门槛：全年积分目标完成率大于85%，一年份三次支付");
		mData.add(firstRule);
		ExchangeRule secondRule = new ExchangeRule("2", "积分产品：在零售渠道销售的有条形码的先正达产品原则上均可积分*（除外产品或产品积分变动另行通知");
		mData.add(secondRule);
	}

	private void initView(View view) {
		lvRule  = view.findViewById(R.id.lvRule);
		mBundle = this.getArguments();
	}
}
