/*
 * Fetches the signed-in user's upload log list from the server when the screen opens. Each entry
 * is shown with its id, date, status and success and failure counts. BaseRunnable runs the request
 * on the shared executor, and the reply returns through mHandler as a String array: the JSON array
 * sits at the second item and the error message at the first. Tapping a row opens
 * UploadLogDetailsActivity for that row's id. While resumed, the screen is registered with
 * UnReadSmsReciver, so changeImg can swap the header icon.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.Clouder;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.Diary;
import com.lorritra.mobilephone.syngenta.support.adapter.CommonAdapter;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.broadcast.UnReadSmsReciver;
import com.lorritra.mobilephone.syngenta.support.common.CrashHandler;
import com.lorritra.mobilephone.syngenta.support.common.ViewHolder;
import com.lorritra.mobilephone.syngenta.support.custom.CustomProgressDialog;
import com.lorritra.mobilephone.syngenta.support.runnable.BaseRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadDiaryActivity extends AppBaseActivity implements UnReadSmsReciver.UnReadSmsMonitor,
		AdapterView.OnItemClickListener {
	/**
	 * Built on the main thread while the activity is constructed, so replies from the executor are
	 * handled there.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Index 1 holds the JSON reply body; failures put their message at index 0.
				String json = ((String[]) msg.obj)[1];
				CustomProgressDialog.dismissDialog();
				initDate(json);
				setDiaryAdapter();
				break;
			case -2:
			case -1:
				CustomProgressDialog.dismissDialog();
				MyDialog.showToast(UploadDiaryActivity.this, ((String[]) msg.obj)[0]);
				break;
			// For this status msg.obj is a plain String, not an array.
			case Clouder.ERROR_STATUS9:
				CustomProgressDialog.dismissDialog();
				MyDialog.showToast(UploadDiaryActivity.this, (String) msg.obj);
				break;

			default:
				break;
			}
			return false;
		}
	});

	private ListView lvDiary;
	private List<Diary> mData;
	private BaseRunnable mBaseRunnable;
	private Bundle mBundle;
	private ImageView ivMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_diary);
		setHeader("上传日志", TitleType.Double);
		initView();
		// initView must run first, because the reply fills mData and sets lvDiary's adapter.
		queryDiary();
		initListener();
	}

	private void queryDiary() {
		CustomProgressDialog.createDialog(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("Username", MyApp.shared.getValueByKey("userName"));
		mBaseRunnable = new BaseRunnable(this, mHandler);
		mBaseRunnable.setTargetUrl("getscanlog.ashx");
		mBaseRunnable.setParams(params);
		MyApp.getExecutorInstance().execute(mBaseRunnable);
	}

	private void initListener() {
		lvDiary.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		// Registered in onResume and removed in onPause, so icon changes reach this screen while
		// it is in the foreground.
		UnReadSmsReciver.monitorList.add(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		UnReadSmsReciver.monitorList.remove(this);
		super.onPause();
	}

	private void initDate(String json) {
		JSONArray jsonArray = JSONHelper.getJSONArray(json);
		// Rows are appended to mData. An element that fails to parse is logged and skipped, and
		// the rest still load.
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Diary diary = new Diary(JSONHelper.getString(jsonObject, "Id"),
						JSONHelper.getString(jsonObject, "date"), JSONHelper.getString(jsonObject, "succnum"),
						JSONHelper.getString(jsonObject, "failnum"), JSONHelper.getString(jsonObject, "status"));
				mData.add(diary);
			} catch (JSONException e) {
				CrashHandler.getInstance().saveCatchInfo2File(e);
			}
		}
	}

	private void setDiaryAdapter() {
		// A new adapter over mData is set after each reply.
		lvDiary.setAdapter(new CommonAdapter<Diary>(this, mData, R.layout.diary_item) {
			@Override
			public void convert(ViewHolder helper, Diary item) {
				helper.setText(R.id.tvId, item.getDiaryId());
				helper.setText(R.id.tvError, item.getErrorNum());
				helper.setText(R.id.tvDatetime, item.getDate());
				helper.setText(R.id.tvStatus, item.getStatus());
				// Example: succnum 5 and failnum 2 display as 成功5条、失败2条.
				helper.setText(R.id.tvResultMsg,
						String.format("成功%s条、失败%s条", item.getRightNum(), item.getErrorNum()));
			}
		});
	}

	private void initView() {
		lvDiary = findViewById(R.id.lvDiary);
		ivMore = findViewById(R.id.ivMore);
		// The icon starts from MyApp's current drawable; changeImg replaces it later.
		ivMore.setImageDrawable(getResources().getDrawable(MyApp.getDrawable()));
		mData = new ArrayList<Diary>();
		mBundle = new Bundle();
	}

	@Override
	public void changeImg(int drawable) {
		ivMore.setImageDrawable(getResources().getDrawable(drawable));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TextView tvError = view.findViewById(R.id.tvError);
		// The id is read from the row's tvId text and passed to UploadLogDetailsActivity under the
		// key dairyId.
		TextView tvId = view.findViewById(R.id.tvId);
		Bundle tempBundle = new Bundle();
		tempBundle.putString("dairyId", tvId.getText().toString());
		openActivity(this, UploadLogDetailsActivity.class, tempBundle, false);
	}
}
