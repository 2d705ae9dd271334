/*
 * Collects a registration form of name, phone number, verification code, area and one chosen
 * image, and sends it to the server. Three server calls share one Handler: loading the area list
 * on start, requesting a verification code, and the final multipart upload. mType records which of
 * them was sent last ("1", "0" or "2"), so the Handler knows how to read a reply. Requesting a
 * code also starts a 60-second countdown that keeps the request button disabled. Images are picked
 * through a photo menu and the ImageChooserView, whose camera, album and preview results come back
 * through onActivityResult.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.ArrayAdapter;
import com.lorritra.library.assist.Clouder;
import com.lorritra.library.assist.SpinnerExt;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.view.multimage.ImageChooserView;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.common.PhotoFactory;
import com.lorritra.mobilephone.syngenta.support.images.GetPhotoMenu;
import com.lorritra.mobilephone.syngenta.support.runnable.BaseRunnable;
import com.lorritra.mobilephone.syngenta.support.runnable.MultiUploadRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity extends AppBaseActivity implements View.OnClickListener, GetPhotoMenu.MenuSelected {
	/**
	 * Message code for a countdown tick, whose obj is the number of seconds left.
	 */
	static final int CHANGE_BUTTON_TEXT = 100;

	private BaseRunnable mBaseRunnable;
	private MultiUploadRunnable mMultiUploadRunnable;

	/**
	 * Tells which request the next reply belongs to: "0" for the verification code, "1" for the
	 * area list, "2" for the submit. It starts as "0", but requestArea sets it to "1" during init.
	 */
	private String mType = "0";

	private EditText etUserName, etCellphone, etVerifyCode;

	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Seconds left in the countdown; decremented on the Timer thread and read by the Handler on
	 * the main thread.
	 */
	private int mCount = 60;

	private Button btnGet, btnSubmit;

	private Spinner spnArea;
	/**
	 * Spinner items. After bindArea, index 0 is the placeholder with value "0", which submit
	 * rejects.
	 */
	private ArrayList<SpinnerExt> mAreaList = new ArrayList<SpinnerExt>();

	private ImageChooserView icv;
	/**
	 * The three request codes are distinct so that onActivityResult can route each result to the
	 * matching chooser handler.
	 */
	public static final int RequestCode_Album = 11;
	public static final int RequestCode_Camera = 12;
	public static final int RequestCode_Gallery = 13;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		MyApp.screenManager.pushActivity(this);
		init();
		/*
		 * 动态申请相机权限
		 */
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
		}
	}

	private void init() {
		setHeader("用户注册", AppBaseActivity.TitleType.Single);
		PhotoFactory.CAMERA_PHOTO_PATH = "mnt/sdcard/DCIM/Camera/";
		etUserName = findViewById(R.id.etUserName);
		etCellphone = findViewById(R.id.etCellphone);
		etVerifyCode = findViewById(R.id.etVerifyCode);
		spnArea = findViewById(R.id.spnArea);

		icv = findViewById(R.id.icv);
		icv.setImageDeleteEnabled(true);
		// One image at most, so submit uploads a single file.
		icv.setImageMaxCount(1);
		icv.setOnImageAddActionListener(new ImageChooserView.OnImageAddActionListener() {

			@Override
			public void onImageAddAction() {
				// The menu calls back onClick(int) on this activity with the id of the chosen
				// button.
				GetPhotoMenu.showMenu(RegisterActivity.this, RegisterActivity.this, null);
			}
		});
		icv.setOnImagePreviewActionListener(new ImageChooserView.OnImagePreviewActionListener() {

			@Override
			public void onImagePreviewAction(int position, String filePath) {
				icv.openGallery(RegisterActivity.this, RequestCode_Gallery, position, false);
			}
		});

		btnGet = findViewById(R.id.btnGet);
		btnSubmit = findViewById(R.id.btnSubmit);

		btnGet.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);

		// One runnable is reused for both the area list and the verification code, and it posts
		// its replies to mHandler.
		mBaseRunnable = new BaseRunnable(this, mHandler);

		requestArea();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSubmit:
				submit();
				break;
			case R.id.btnGet:
				requestVerifyCode();
				break;
		}
	}

	@Override
	public void onClick(int whichButton) {
		switch (whichButton) {
			case R.id.tvCamera:
				icv.openCamera(this, RequestCode_Camera);
				break;
			case R.id.tvAlbum:
				icv.openAlbum(this, RequestCode_Album, false, true);
				break;
		}
	}

	/**
	 * Each of the three image request codes reaches its ImageChooserView handler only on
	 * RESULT_OK, so cancelled results are dropped. Any other code goes to super.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RequestCode_Album) {
			if (resultCode == Activity.RESULT_OK)
				icv.onActivityResult_Album(requestCode, resultCode, data);
		} else if (requestCode == RequestCode_Camera) {
			if (resultCode == Activity.RESULT_OK)
				icv.onActivityResult_Camera(requestCode, resultCode, data);
		} else if (requestCode == RequestCode_Gallery) {
			if (resultCode == Activity.RESULT_OK)
				icv.onActivityResult_Gallery(requestCode, resultCode, data);
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	protected void requestArea() {
		mType = "1";

		// The area list is requested with no parameters.
		mBaseRunnable.setParams(null);
		mBaseRunnable.setTargetUrl("getareainfoHandler.ashx");
		MyDialog.showProgressDialog(this, "", "正在加载初始数据……");
		MyApp.getExecutorInstance().execute(mBaseRunnable);
	}

	protected void bindArea(String json) {
		mAreaList.clear();
		// With two areas returned the spinner holds three items, and the first one, value "0",
		// stays selected until the user picks an area.
		mAreaList.add(new SpinnerExt("0", "请选择所属区域"));

		JSONArray jsonArray = JSONHelper.getJSONArray(json);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = JSONHelper.getJSONObject(jsonArray, i);

			String value = JSONHelper.getString(jsonObject, "Area_Code");
			String name = JSONHelper.getString(jsonObject, "Area_Name");
			mAreaList.add(new SpinnerExt(value, name));
		}

		com.lorritra.library.assist.ArrayAdapter<SpinnerExt> adapter = new com.lorritra.library.assist.ArrayAdapter<SpinnerExt>(
				this, R.layout.lorritra_spinner_dropdown_item_1line, mAreaList);
		spnArea.setAdapter(adapter);
	}

	protected void requestVerifyCode() {
		Map<String, String> params = new HashMap<String, String>();

		String phone = etCellphone.getText().toString().trim();
		// An empty phone returns before mType or the timer change, so the button stays enabled.
		if (phone.equalsIgnoreCase("")) {
			MyDialog.showToast(this, "手机号不能为空");
			return;
		}

		mType = "0";

		// The countdown starts before the request goes out, so the button stays disabled even if
		// the request fails.
		startTimer();

		params.put("Phone", etCellphone.getText().toString().trim());

		mBaseRunnable.setParams(params);
		mBaseRunnable.setTargetUrl("sendvalicodeHandler.ashx");
		MyDialog.showProgressDialog(this, "", "正在获取验证码……");
		MyApp.getExecutorInstance().execute(mBaseRunnable);
	}

	private void submit() {
		// The form is checked in this order: name, phone, code, area, image. The first failing
		// check shows its message and stops. Text is read here without trimming, unlike in
		// requestVerifyCode.
		String username = etUserName.getText().toString();
		String phone = etCellphone.getText().toString();
		String verifyCode = etVerifyCode.getText().toString();
		// With no area list loaded the spinner has no item: that reads as no area chosen.
		String areacode = spnArea.getSelectedItem() == null ? "0" : ((SpinnerExt) spnArea.getSelectedItem()).getValue();
		if (StringHelper.isNullOrEmpty(username)) {
			MyDialog.showToast(this, "请输入您的姓名");
			return;
		}

		if (StringHelper.isNullOrEmpty(phone)) {
			MyDialog.showToast(this, "请输入注册手机号");
			return;
		}

		if (StringHelper.isNullOrEmpty(verifyCode)) {
			MyDialog.showToast(this, "请输入验证码");
			return;
		}

		if (areacode.equals("0")) {
			MyDialog.showToast(this, "请选择所属区域");
			return;
		}

		List<String> imagePaths = icv.getImagePaths();
		if (imagePaths.size() == 0) {
			MyDialog.showToast(this, "请选择营业执照");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("Username", username);
		params.put("Phone", phone);
		params.put("VCode", verifyCode);
		params.put("Areacode", areacode);

		List<String> paths = icv.getImagePaths();
		File[] files = new File[paths.size()];
		// Each file goes to the server under the field name "file".
		String[] fileName = new String[imagePaths.size()];

		int index = 0;
		for (String path : paths) {
			File file = new File(path);
			files[index] = file;
			fileName[index] = "file";
		}

		// Set only now that the form goes out, so a reply still pending from an earlier request
		// is not read as the submit's.
		mType = "2";
		mMultiUploadRunnable = new MultiUploadRunnable(this, mHandler);
		mMultiUploadRunnable.setTargetUrl("registeruserHandler.ashx");
		mMultiUploadRunnable.setParams(params);
		mMultiUploadRunnable.setFile(files);
		mMultiUploadRunnable.setServerFileName(fileName);

		MyDialog.showProgressDialog(this, "", "正在提交注册信息……");
		MyApp.getExecutorInstance().execute(mMultiUploadRunnable);
	}

	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// This runs for every reply; the one-second countdown ticks leave the dialog open.
			if (msg.what != CHANGE_BUTTON_TEXT)
				MyDialog.dismissProgressDialog();
			switch (msg.what) {
				case CHANGE_BUTTON_TEXT:
					btnGet.setText(String.valueOf(msg.obj) + "秒");
					// mCount reaches 0 only on the last tick, so the button gets its label back
					// and is re-enabled only then; earlier ticks show the seconds left, such as
					// "59秒".
					if (mCount == 0) {
						btnGet.setText("获取验证码");
						btnGet.setEnabled(true);
					}
					break;

				// A failed area load carries a String[] whose first entry is the message, while a
				// failed submit carries a plain String. A failed verification-code request (mType
				// "0") shows nothing.
				case -2:
				case -1:
					if (mType.equals("1"))
						MyDialog.showToast(RegisterActivity.this, ((String[]) msg.obj)[0]);
					if (mType.equals("2"))
						MyDialog.showToast(RegisterActivity.this, (String) msg.obj);
					break;

				// For the area reply, the second entry of the String[] is the JSON array bound to
				// the spinner. A successful submit shows its message and closes the screen.
				case 0:
					if (mType.equals("1"))
						bindArea(((String[]) msg.obj)[1]);
					if (mType.equals("2")) {
						MyDialog.showToast(RegisterActivity.this, (String) msg.obj);
						finish();
					}
					break;

				case Clouder.ERROR_STATUS9:
					MyDialog.showToast(RegisterActivity.this, (String) msg.obj);
					break;
			}
			return false;
		}
	});

	/**
	 * Resets the count to 60 and disables the button. The task runs at once and then every second,
	 * so the first tick shows 59 and the sixtieth shows 0 and stops the timer. After stopTimer has
	 * cleared them, the timer and task are built again here.
	 */
	private void startTimer() {
		mCount = 60;
		btnGet.setEnabled(false);
		if (mTimer == null)
			mTimer = new Timer();
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				public void run() {
					mCount--;
					mHandler.sendMessage(Message.obtain(mHandler, CHANGE_BUTTON_TEXT, mCount));
					if (mCount == 0)
						stopTimer();
				}
			};
		}
		if ((mTimer != null) && (mTimerTask != null)) {
			mTimer.schedule(mTimerTask, 0, 1000);
		}
	}

	/**
	 * A cancelled java.util.Timer cannot be scheduled again, so both the timer and its task are
	 * nulled, and the next startTimer builds new ones.
	 */
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
}
