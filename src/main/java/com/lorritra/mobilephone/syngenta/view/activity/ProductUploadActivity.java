/*
 * Lists the user's scanned codes grouped by product and spec, and uploads them after confirmation.
 * initDate loads the grouped rows for the list, while the upload button checks the user's raw code
 * list. After confirmation a background task asks CodeUpLoadService for a file, and uploadIdcode
 * posts it with the login values through MultiUploadRunnable. mHandler handles the result: success
 * deletes the user's codes and returns to MainActivity, and failure shows the message. While
 * resumed, the activity sits in UnReadSmsReciver.monitorList so changeImg can swap the header
 * icon.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritra.library.application.MyDialog;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.Idcode;
import com.lorritra.mobilephone.syngenta.support.adapter.CommonAdapter;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.broadcast.UnReadSmsReciver;
import com.lorritra.mobilephone.syngenta.support.common.CodeRuleService;
import com.lorritra.mobilephone.syngenta.support.common.CodeUpLoadService;
import com.lorritra.mobilephone.syngenta.support.common.CrashHandler;
import com.lorritra.mobilephone.syngenta.support.common.DialogUtil;
import com.lorritra.mobilephone.syngenta.support.common.ScreenManager;
import com.lorritra.mobilephone.syngenta.support.common.ViewHolder;
import com.lorritra.mobilephone.syngenta.support.custom.CustomProgressDialog;
import com.lorritra.mobilephone.syngenta.support.runnable.MultiUploadRunnable;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class ProductUploadActivity extends AppBaseActivity implements
		View.OnClickListener, UnReadSmsReciver.UnReadSmsMonitor {

	private ListView lvUpload;
	private TextView tvUpload;
	private ImageView ivMore;
	private Bundle mBundle;
	private DialogUtil mDialogUtil;
	private MultiUploadRunnable mMultiUploadRunnable;
	private List<Idcode> mData;
	/**
	 * Parallel arrays: the file and its server field name share an index.
	 */
	private File[] mScanFiles;
	private String[] mReceiveNames;
	/**
	 * One file per upload request.
	 */
	private final int fileNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_upload);
		MyApp.screenManager.pushActivity(this);
		setHeader("扫描上传", TitleType.Double);
		initView();
		initDate();
		initListener();
	}

	protected void deleteIdcode() {
		// Runs only from the success branch of mHandler, after the server has accepted the upload.
		CodeRuleService.getInstance(this).delIdcodeByUser();
	}

	private void initDate() {
		// Loaded once in onCreate, before initListener builds the adapter from it.
		mData = CodeRuleService.getInstance(this).getScanedGroupByNameSpecial(
				MyApp.shared.getValueByKey("userName"));
	}

	private void initView() {
		lvUpload = findViewById(R.id.lvUpload);
		tvUpload = findViewById(R.id.tvUpload);
		ivMore = findViewById(R.id.ivMore);
		// Initial header icon; changeImg replaces it later.
		ivMore.setImageDrawable(getResources().getDrawable(
				MyApp.getDrawable()));
	}

	private void initListener() {
		tvUpload.setOnClickListener(this);
		setIdcodeAdapter();
	}

	private void setIdcodeAdapter() {
		lvUpload.setAdapter(new CommonAdapter<Idcode>(this, mData,
				R.layout.product_upload_item) {
			@Override
			public void convert(ViewHolder helper, Idcode item) {
				helper.setText(R.id.tvProductName, item.getProductName());
				// The spec text fills the batch field.
				helper.setText(R.id.tvBatchNum, item.getProductspecial());
				helper.setText(R.id.tvTotal, item.getNumber());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvUpload:
			setUploadClickListener();
			break;
		default:
			break;
		}
	}

	private void setUploadClickListener() {
		// Checks the user's un-grouped codes rather than mData; null or empty shows a toast and no
		// dialog.
		List<Idcode> idcodeList = CodeRuleService.getInstance(this)
				.getIdcodeByUser();
		if (idcodeList == null || idcodeList.size() == 0) {
			MyDialog.showToast(this, "请扫描条码");
		} else {
			// The upload starts only from the dialog's confirm callback.
			mDialogUtil = new DialogUtil(this, new DialogUtil.DialogCallBack() {
				@Override
				public void confirmEvent(String returnMsg) {
					uploadIdcodeThread();
				}
			});
			mDialogUtil.showOneTvOneButtonDialog("温馨提示", "", "是否上传列表中的产品");
		}
	}

	protected void uploadIdcode(File file) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Username",
				MyApp.shared.getValueByKey("userName"));
		params.put("Password",
				MyApp.shared.getValueByKey("passWord"));
		params.put("CustId", MyApp.getmUser().getCustId());
		// Must run before setFile and setServerFileName, which take the arrays it fills.
		packScanFile(file);
		mMultiUploadRunnable = new MultiUploadRunnable(this, mHandler);
		mMultiUploadRunnable.setTargetUrl("uploadretailsscan.ashx");
		mMultiUploadRunnable.setParams(params);
		mMultiUploadRunnable.setFile(mScanFiles);
		mMultiUploadRunnable.setServerFileName(mReceiveNames);
		MyApp.getExecutorInstance().execute(mMultiUploadRunnable);
	}

	@Override
	protected void onResume() {
		// Registered on resume and removed on pause, so only a visible instance receives icon
		// changes.
		UnReadSmsReciver.monitorList.add(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		UnReadSmsReciver.monitorList.remove(this);
		super.onPause();
	}

	// 上传的扫描文件集合
	private void packScanFile(File file) {
		mScanFiles = new File[fileNum];
		mReceiveNames = new String[fileNum];
		mScanFiles[0] = file;
		// The server receives the file under the form field "file".
		mReceiveNames[0] = "file";
	}

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Failure: close the dialog and show msg.obj as text.
			case -1:
				CustomProgressDialog.dismissDialog();
				MyDialog.showToast(ProductUploadActivity.this,
						(String) msg.obj);
				break;
			case 0:
				// Success deletes the stored codes first, then closes the dialog, shows the reply
				// and pops every activity except MainActivity.
				deleteIdcode();
				CustomProgressDialog.dismissDialog();
				MyDialog.showToast(ProductUploadActivity.this,
						(String) msg.obj);
				ScreenManager.getScreenManager().popAllActivityExceptOne(
						MainActivity.class);
				break;
			default:
				break;
			}
			return false;
		}
	});

	protected void uploadIdcodeThread() {
		CustomProgressDialog.createDialog(this);
		MyApp.getExecutorInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// collectFile runs on the executor thread, off the UI thread.
					final File file = CodeUpLoadService
							.getInstance(ProductUploadActivity.this)
							.collectFile(mBundle);
					// A null file shows the failure text and starts no upload.
					if (file == null) {
						MyDialog.showToast(
								ProductUploadActivity.this,
								getResources().getString(
										R.string.toast_upload_failure));
					} else {
						uploadIdcode(file);
					}
				} catch (Exception e) {
					// Any exception becomes a -1 message, so the dialog is closed and the text is
					// shown on the main thread; the exception is also written to file.
					mHandler.sendMessage(Message.obtain(mHandler, -1,
							getResources().getString(
									R.string.toast_upload_failure)));
					CrashHandler.getInstance().saveCatchInfo2File(e);
				}

			}
		});
	}

	@Override
	public void changeImg(int drawable) {
		ivMore.setImageDrawable(getResources().getDrawable(
				drawable));
	}

}
