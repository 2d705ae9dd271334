/*
 * Shows the detail message of one upload log. onCreate reads the log id passed under dairyId in
 * the intent extras and sends it as id to the failure-log endpoint on the shared executor. The
 * handler then puts the LogMsg field of the JSON reply into tvContent. Error replies dismiss the
 * progress dialog and show a toast instead. Registration with UnReadSmsReciver between onResume
 * and onPause lets changeImg update the header icon.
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
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.broadcast.UnReadSmsReciver;
import com.lorritra.mobilephone.syngenta.support.custom.CustomProgressDialog;
import com.lorritra.mobilephone.syngenta.support.runnable.BaseRunnable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadDiaryDetailsActivity extends AppBaseActivity implements UnReadSmsReciver.UnReadSmsMonitor {
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Index 1 of the reply array is the JSON object body; failures carry their message
				// at index 0.
				String json = ((String[]) msg.obj)[1];
				CustomProgressDialog.dismissDialog();
				initDate(json);
				break;
			case -2:
			case -1:
				CustomProgressDialog.dismissDialog();
				MyDialog.showToast(UploadDiaryDetailsActivity.this, ((String[]) msg.obj)[0]);
				break;
			// Here msg.obj is a single String.
			case Clouder.ERROR_STATUS9:
				CustomProgressDialog.dismissDialog();
				MyDialog.showToast(UploadDiaryDetailsActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
			return false;
		}
	});

	private TextView tvContent;
	private BaseRunnable mBaseRunnable;
	private Bundle mBundle;
	private ImageView ivMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_diary_details);
		setHeader("日志详情", TitleType.Double);
		initView();
		// initView must run first, so that mBundle holds the extras queryDiary reads.
		queryDiary();
	}

	@Override
	protected void onResume() {
		// Added in onResume and removed in onPause, so icon updates reach this screen while it is
		// resumed.
		UnReadSmsReciver.monitorList.add(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		UnReadSmsReciver.monitorList.remove(this);
		super.onPause();
	}

	private void initView() {
		tvContent = findViewById(R.id.tvContent);
		ivMore = findViewById(R.id.ivMore);
		ivMore.setImageDrawable(getResources().getDrawable(MyApp.getDrawable()));
		mBundle = this.getIntent().getExtras();
	}

	private void initDate(String json) {
		JSONObject jsonObject = JSONHelper.getJSONObject(json);
		tvContent.setText(JSONHelper.getString(jsonObject, "LogMsg"));
	}

	@Override
	public void changeImg(int drawable) {
		ivMore.setImageDrawable(getResources().getDrawable(drawable));
	}

	private void queryDiary() {
		CustomProgressDialog.createDialog(this);
		Map<String, String> params = new HashMap<String, String>();
		// The id received from the list screen is sent under the server parameter name id.
		params.put("id", mBundle.getString("dairyId"));
		mBaseRunnable = new BaseRunnable(this, mHandler);
		mBaseRunnable.setTargetUrl("getscanfaillog.ashx");
		mBaseRunnable.setParams(params);
		MyApp.getExecutorInstance().execute(mBaseRunnable);
	}
}
