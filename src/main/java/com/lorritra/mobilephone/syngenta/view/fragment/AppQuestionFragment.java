/*
 * Collects a question, a contact phone and optional photos, then sends them together as a
 * multipart upload. Photo handling is delegated to ImageDynamicUtil, which is given llImage and
 * receives both the photo menu choice and activity results. submitQuestion reads that helper's
 * photo paths when submit is tapped. The upload runs on the shared executor and reports back
 * through mHandler, which closes the progress dialog and, on success, leaves only MainActivity on
 * the screen stack.
 */
package com.lorritra.mobilephone.syngenta.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.auto_layout_lib.AutoLinearLayout;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.Clouder;
import com.lorritra.library.utility.RegexHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.common.ImageDynamicUtil;
import com.lorritra.mobilephone.syngenta.support.common.ScreenManager;
import com.lorritra.mobilephone.syngenta.support.custom.CustomProgressDialog;
import com.lorritra.mobilephone.syngenta.support.images.GetPhotoMenu;
import com.lorritra.mobilephone.syngenta.support.runnable.MultiUploadRunnable;
import com.lorritra.mobilephone.syngenta.view.activity.MainActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AppQuestionFragment extends Fragment implements GetPhotoMenu.MenuSelected,
		View.OnClickListener {

	private EditText etQuestion;
	private AutoLinearLayout llImage;
	private EditText etMobile;
	private TextView tvSubmit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_app_question, container,
				false);
		initView(view);
		initListener();
		return view;
	}

	private void initListener() {
		tvSubmit.setOnClickListener(this);
	}

	private void initView(View view) {
		etQuestion = view.findViewById(R.id.etQuestion);
		llImage = view.findViewById(R.id.llImage);
		etMobile = view.findViewById(R.id.etMobile);
		tvSubmit = view.findViewById(R.id.tvSubmit);
		// Created after llImage is found because the helper is handed that layout.
		// onActivityResult and onClick(int) both forward to this instance.
		imageDynamicUtil = new ImageDynamicUtil(getActivity(), llImage);
	}

	private ImageDynamicUtil imageDynamicUtil;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on unchanged, so the image helper can take up photos returned
		// from the picker or camera.
		imageDynamicUtil.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(int whichButton) {
		// GetPhotoMenu calls this with the chosen menu entry, and the entry is passed straight to
		// the image helper.
		imageDynamicUtil.onClick(whichButton);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvSubmit:
			submitQuestion();
			break;

		}
	}

	private void submitQuestion() {
		// Checks run in a fixed order and stop at the first failure: empty phone, then phone
		// format via RegexHelper, then empty question. Nothing is sent unless all three pass.
		if (TextUtils.isEmpty(etMobile.getText().toString())) {
			MyDialog.showToast(getActivity(), "请输入联系电话");
		} else if (!RegexHelper.isValidPhoneNO(etMobile.getText().toString())) {
			MyDialog.showToast(getActivity(), "手机格式不正确");
		} else if (TextUtils.isEmpty(etQuestion.getText().toString())) {
			MyDialog.showToast(getActivity(), "请输入问题");
		} else {
			// While the progress dialog from an earlier tap is still showing, a tap does nothing.
			// This keeps one submission in flight at a time.
			if (!CustomProgressDialog.getCustomProgressDialog().isShowing()) {
				CustomProgressDialog.createDialog(getActivity());
				Map<String, String> params = new HashMap<String, String>();
				// The user name comes from MyApp's stored values under the key userName, not from
				// the form.
				params.put("Username", MyApp.shared.getValueByKey("userName"));
				params.put("contact", etMobile.getText().toString());
				params.put("content", etQuestion.getText().toString());
				Map<Integer, String> filePathMap = imageDynamicUtil
						.getPhotoPath();
				// The two arrays are parallel and sized to the number of stored photo paths, and
				// every part uses the field name file. With two photos, filePath holds two File
				// objects in the map's iteration order and names is {"file", "file"}. With none,
				// both arrays are empty.
				File filePath[] = new File[filePathMap.size()];
				String names[] = new String[filePathMap.size()];
				int i = 0;
				for (Map.Entry<Integer, String> entry : filePathMap.entrySet()) {
					File item = new File(entry.getValue());
					filePath[i] = item;
					names[i] = "file";
					++i;
				}
				mMultiUploadRunnable = new MultiUploadRunnable(getActivity(),
						mHandler);
				mMultiUploadRunnable.setTargetUrl("submitquestion.ashx");
				mMultiUploadRunnable.setParams(params);
				mMultiUploadRunnable.setFile(filePath);
				mMultiUploadRunnable.setServerFileName(names);
				MyApp.getExecutorInstance().execute(mMultiUploadRunnable);
			}
		}
	}

	private MultiUploadRunnable mMultiUploadRunnable;
	private final int MAX_WORD_LENGTH = 500;
	/**
	 * Every outcome handled here first dismisses the progress dialog, so the guard in
	 * submitQuestion accepts the next tap. For ERROR_STATUS9, -1 and -2, msg.obj is cast to String
	 * and shown as a toast.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				CustomProgressDialog.dismissDialog();
				MyDialog.showToast(getActivity(), "提交成功");
				// Closes every activity tracked by ScreenManager except MainActivity, which takes
				// the user out of this form after a successful send.
				ScreenManager.getScreenManager().popAllActivityExceptOne(
						MainActivity.class);
				break;
			case Clouder.ERROR_STATUS9:
				CustomProgressDialog.dismissDialog();
				MyDialog.showToast(getActivity(), (String) msg.obj);
				break;
			case -1:
			case -2:
				CustomProgressDialog.dismissDialog();
				MyDialog.showToast(getActivity(), (String) msg.obj);
				break;
			default:
				break;
			}
			return false;
		}
	});
}
