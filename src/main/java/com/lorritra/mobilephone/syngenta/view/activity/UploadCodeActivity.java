/*
 * Lists the ID codes stored on the device that match the bill, warehouses, operation types and
 * signed-in user given in the intent extras, lets the user tick codes, and then deletes or uploads
 * the ticked ones. Ticking a row checkbox or the select-all box sets each Idcode's selected flag.
 * That flag drives both the adapter's checkboxes and whether the two buttons are clickable. Upload
 * builds one file from the list on the shared executor and hands it to MultiUploadRunnable; on
 * success the ticked codes are removed just as delete removes them. Every result comes back
 * through mHandler, which updates the progress dialog, a toast and the list.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.CommonHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.Idcode;
import com.lorritra.mobilephone.syngenta.database.dao.IdcodeDao;
import com.lorritra.mobilephone.syngenta.support.adapter.CommonAdapter;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.common.CodeUpLoadService;
import com.lorritra.mobilephone.syngenta.support.common.CrashHandler;
import com.lorritra.mobilephone.syngenta.support.common.DialogUtil;
import com.lorritra.mobilephone.syngenta.support.common.ViewHolder;
import com.lorritra.mobilephone.syngenta.support.custom.CustomProgressDialog;
import com.lorritra.mobilephone.syngenta.support.custom.MyListView;
import com.lorritra.mobilephone.syngenta.support.runnable.MultiUploadRunnable;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class UploadCodeActivity extends AppBaseActivity implements View.OnClickListener {

	/**
	 * Backing list shared with mAdapter; removals made in deleteIdcode appear only after
	 * notifyDataSetChanged.
	 */
	private List<Idcode> mIdcodeList;
	private MyListView mLvIdcode;
	private CheckBox cbSelectAll;
	private Button btnDelete, btnUpload;
	private CommonAdapter<Idcode> mAdapter;
	private Bundle mBundle;
	private DialogUtil mDialogUtil;
	private MultiUploadRunnable mMultiUploadRunnable;
	private String[] mReceiveNames;
	/**
	 * True when at least one code is ticked; recomputed by setBtnDeleteClickAble.
	 */
	private boolean mIsClickAble = false;
	/**
	 * Number of files in one upload; it sizes both mScanFiles and mReceiveNames.
	 */
	private final int fileNum = 1;
	/**
	 * Delete result codes, kept apart from the 0 and -1 used for upload results.
	 */
	private final int DELETE_IDCODE_SUCCESS = 16;
	private final int DELETE_IDCODE_FAILURE = -16;
	private File[] mScanFiles;
	/**
	 * Upload results (0 and -1) come from MultiUploadRunnable, the catch block or a missing upload
	 * file; delete results come from deleteIdcodeThread. In every case msg.obj is the String to
	 * show as a toast.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The handler is built while the activity is constructed on the main thread, so these
			// cases run there even when the message is sent from an executor thread.
			switch (msg.what) {
			// 文件上传
			case 0:
				// Success means the ticked codes were uploaded, so they are removed from the list
				// and the local store. Select-all is then cleared, which also unticks every code
				// and disables both buttons.
				deleteIdcode();
				CustomProgressDialog.dismissDialog();
				MyDialog.showToast(UploadCodeActivity.this, (String) msg.obj);
				setCbSelectAllClickListener(false);
				mAdapter.notifyDataSetChanged();
				break;
			// Failure leaves the list and ticks as they were, so the same codes can be sent again.
			case -1:
				CustomProgressDialog.dismissDialog();
				MyDialog.showToast(UploadCodeActivity.this, (String) msg.obj);
				mAdapter.notifyDataSetChanged();
				break;
			// 删除操作
			case DELETE_IDCODE_SUCCESS:
				CustomProgressDialog.dismissDialog();
				MyDialog.showToast(UploadCodeActivity.this, (String) msg.obj);
				setCbSelectAllClickListener(false);
				mAdapter.notifyDataSetChanged();
				break;
			case DELETE_IDCODE_FAILURE:
				CustomProgressDialog.dismissDialog();
				MyDialog.showToast(UploadCodeActivity.this, (String) msg.obj);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_code);
		setHeader("编码上传");
		initView();
		initListener();
		// These calls come after initListener because setOnClickListener makes a view clickable
		// again. Both buttons start inactive until a code is ticked.
		btnDelete.setClickable(false);
		btnUpload.setClickable(false);
	}

	protected void initView() {
		mLvIdcode = findViewById(R.id.lvIdcodes);
		cbSelectAll = findViewById(R.id.cbSelectAll);
		btnDelete = findViewById(R.id.btnDelete);
		btnUpload = findViewById(R.id.btnUpload);
		// The extras hold the bill, organ and warehouse keys read by initIdcodes, uploadIdcode and
		// deleteIdcode, so mBundle must be set before initIdcodes runs.
		mBundle = this.getIntent().getExtras();
		initIdcodes();
		// The adapter wraps mIdcodeList, so initIdcodes has to run first.
		initLvIdcodes();
	}

	private void initLvIdcodes() {
		mAdapter = new CommonAdapter<Idcode>(this, mIdcodeList, R.layout.upload_idcode_item) {
			@Override
			public void convert(ViewHolder helper, Idcode item) {
				helper.setText(R.id.tvItem, item.getIdcode());
				// A list row can be reused for another item, so each bind sets the checkbox from
				// the item's flag and rebinds its listener to this item.
				if (item.isSelected())
					helper.setCheckBox(R.id.cbItem, true);
				else
					helper.setCheckBox(R.id.cbItem, false);
				setCbItemClickListener(helper, item);
			}
		};

		mLvIdcode.setAdapter(mAdapter);
	}

	@SuppressLint("NewApi")
	private void initIdcodes() {
		// A missing extra defaults to an empty string; the user name is the stored userName value.
		mIdcodeList = IdcodeDao.getInstance(this).getAll(mBundle.getString("billNo", ""),
				mBundle.getString("fromOrganId", ""), mBundle.getString("fromWarehouseId", ""), mBundle.getString("toWarehouseId", ""),
				mBundle.getString("operate_type", ""), mBundle.getString("operate_sub_type", ""),
				MyApp.shared.getValueByKey("userName"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnUpload:
			setBtnUploadClickListener();
			break;
		case R.id.btnDelete:
			setBtnDeleteClickListener();
			break;
		case R.id.cbSelectAll:
			// The checkbox has already toggled when onClick runs, so its new state is applied to
			// every code.
			setCbSelectAllClickListener(cbSelectAll.isChecked());
			break;
		default:
			break;
		}
	}

	private void setBtnUploadClickListener() {
		mDialogUtil = new DialogUtil(this, new DialogUtil.DialogCallBack() {
			@Override
			public void confirmEvent(String returnMsg) {
				// Runs only after the user confirms the dialog.
				uploadIdcodeThread();
			}
		});
		mDialogUtil.showOneTvOneButtonDialog("温馨提示", "", "是否上传选中的编码？");
	}

	protected void uploadIdcodeThread() {
		// The progress dialog stays up until mHandler receives 0 or -1.
		CustomProgressDialog.createDialog(this);
		MyApp.getExecutorInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The file is built off the main thread; a null file is reported as an upload
					// failure.
					File file = CodeUpLoadService.getInstance(UploadCodeActivity.this).collectFile(mIdcodeList,
							mBundle);
					if (file == null) {
						mHandler.sendMessage(Message.obtain(mHandler, -1,
								getResources().getString(R.string.toast_upload_failure)));
					} else {
						// uploadIdcode runs on this executor thread and queues the actual upload
						// as a second task.
						uploadIdcode(file);
					}
				} catch (Exception e) {
					// An exception is reported the same way as a null file and is also written to
					// the crash log.
					mHandler.sendMessage(Message.obtain(mHandler, -1,
							getResources().getString(R.string.toast_upload_failure)));
					CrashHandler.getInstance().saveCatchInfo2File(e);
				}
			}
		});
	}

	protected void uploadIdcode(File file) {
		Map<String, String> params = new HashMap<String, String>();
		// The user's credentials and the device IMEI go with each upload; billsort carries the
		// operate_sub_type extra.
		params.put("Username", MyApp.shared.getValueByKey("userName"));
		params.put("Password", MyApp.shared.getValueByKey("passWord"));
		params.put("organId", mBundle.getString("fromOrganId", ""));
		params.put("IMEI_number", CommonHelper.getIMEI(this));
		params.put("billsort", mBundle.getString("operate_sub_type", ""));
		// mScanFiles and mReceiveNames must be filled before they are handed to the runnable.
		packScanFile(file);
		mMultiUploadRunnable = new MultiUploadRunnable(this, mHandler);
		mMultiUploadRunnable.setTargetUrl("uploadidcode.ashx");
		mMultiUploadRunnable.setParams(params);
		mMultiUploadRunnable.setFile(mScanFiles);
		mMultiUploadRunnable.setServerFileName(mReceiveNames);
		MyApp.getExecutorInstance().execute(mMultiUploadRunnable);
	}

	private void packScanFile(File file) {
		mScanFiles = new File[fileNum];
		mReceiveNames = new String[fileNum];
		mScanFiles[0] = file;
		// The single file is sent under the name idcodefile, which sits at the same index as the
		// file.
		mReceiveNames[0] = "idcodefile";
	}

	private void setBtnDeleteClickListener() {
		mDialogUtil = new DialogUtil(this, new DialogUtil.DialogCallBack() {
			@Override
			public void confirmEvent(String returnMsg) {
				deleteIdcodeThread();
			}
		});
		mDialogUtil.showOneTvOneButtonDialog("温馨提示", "", "是否删除选中的编码？");
	}

	private void deleteIdcodeThread() {
		// The dialog is shown first, and the delete then runs as a later task on the main thread.
		CustomProgressDialog.createDialog(this);
		// on the main thread: deleteIdcode changes the list the shown adapter reads
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					deleteIdcode();
					// DELETE_IDCODE_SUCCESS dismisses the dialog, clears select-all and refreshes
					// the list.
					mHandler.sendMessage(Message.obtain(mHandler, DELETE_IDCODE_SUCCESS, "删除成功"));
				} catch (Exception e) {
					mHandler.sendMessage(Message.obtain(mHandler, DELETE_IDCODE_FAILURE, "删除失败"));
					CrashHandler.getInstance().saveCatchInfo2File(e);
				}
			}
		});
	}

	protected void deleteIdcode() {
		StringBuffer sbSaveDeleteIdcode = new StringBuffer();
		// The loop walks from the end so that removing index i does not shift codes not yet
		// visited. Example: with A1 and B'2 both ticked it builds 'B''2','A1', and the trailing
		// comma is then cut.
		for (int i = mIdcodeList.size() - 1; i >= 0; i--) {
			Idcode idcode = mIdcodeList.get(i);
			if (idcode.isSelected()) {
				sbSaveDeleteIdcode.append("'").append(quoteLiteral(idcode.getIdcode())).append("'").append(",");
				mIdcodeList.remove(i);
			}
		}
		String AllIdcodes = sbSaveDeleteIdcode.toString();
		// With nothing ticked the text stays empty and has no comma, so an empty string is passed
		// to the DAO.
		if (AllIdcodes.lastIndexOf(",") != -1) {
			AllIdcodes = AllIdcodes.substring(0, AllIdcodes.lastIndexOf(","));
		}
		// A non-empty billNo selects deletion by bill; otherwise codes are deleted by fromOrganId.
		// Both paths also filter by operation types and user name.
		if (!StringHelper.isEmpty(mBundle.getString("billNo", ""))) {
			IdcodeDao.getInstance(this).delete(AllIdcodes.toString(), mBundle.getString("billNo", ""),
					mBundle.getString("operate_type", ""), mBundle.getString("operate_sub_type", ""),
					MyApp.shared.getValueByKey("userName"));
		} else {
			IdcodeDao.getInstance(this).deleteByCodeAndOraganId(AllIdcodes.toString(),
					mBundle.getString("fromOrganId", ""), mBundle.getString("operate_type", ""),
					mBundle.getString("operate_sub_type", ""), MyApp.shared.getValueByKey("userName"));
		}
	}

	private static String quoteLiteral(String value) {
		// Doubles each single quote so that a code containing one cannot end its quoted entry
		// early; null becomes an empty entry.
		return value == null ? "" : value.replace("'", "''");
	}

	private void setCbSelectAllClickListener(boolean isChecked) {
		// Also called with false after a successful upload or delete, to reset all ticks.
		cbSelectAll.setChecked(isChecked);
		for (int i = 0; i < mIdcodeList.size(); i++) {
			mIdcodeList.get(i).setSelected(isChecked);
		}
		setBtnDeleteClickAble();
		mAdapter.notifyDataSetChanged();
	}

	private void setBtnDeleteClickAble() {
		// buttons stay disabled when nothing (or no item at all) is selected
		mIsClickAble = false;
		// Stops at the first ticked code.
		for (int i = 0; i < mIdcodeList.size(); i++) {
			if (mIdcodeList.get(i).isSelected()) {
				mIsClickAble = true;
				break;
			} else {
				mIsClickAble = false;
			}
		}
		// Both buttons share one enabled state.
		btnDelete.setClickable(mIsClickAble);
		btnUpload.setClickable(mIsClickAble);
	}

	private void initListener() {
		cbSelectAll.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnUpload.setOnClickListener(this);
	}

	private void setCbItemClickListener(final ViewHolder helper, final Idcode item) {
		helper.getView(R.id.cbItem).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cBox = helper.getView(R.id.cbItem);
				// The checkbox has toggled before this listener runs, so its state is the user's
				// new choice. The buttons are re-evaluated, but the list is not redrawn.
				item.setSelected(cBox.isChecked());
				setBtnDeleteClickAble();
			}
		});
	}
}
