/*
 * Shows a screen with a phone entry; tapping that entry only displays a fixed toast message and
 * starts no other action.
 */
package com.lorritra.mobilephone.syngenta.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorritra.library.application.MyDialog;
import com.lorritra.mobilephone.syngenta.R;

public class BusinessQuestionFragment extends Fragment implements View.OnClickListener {

	private TextView tvPhone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_business_question,
				container, false);
		initView(view);
		initData();
		return view;
	}

	private void initData() {
	}

	private void initView(View view) {
		tvPhone = view.findViewById(R.id.tvPhone);
		// The fragment itself is the listener, and onClick dispatches by view id, with tvPhone the
		// only id it handles.
		tvPhone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvPhone:
			setIvPhoneClickListener();
			break;

		}
	}

	private void setIvPhoneClickListener() {
		// Every tap shows the same fixed text; nothing else is read or changed.
		MyDialog.showToast(getActivity(), "未检测到SIM卡");
	}

}
