/*
 * Drives the login screen: it refills saved credentials, asks the server for init data at start,
 * checks storage and phone-state permissions when login is tapped, posts the credentials on the
 * shared executor, and turns the reply into a stored user and settings before opening the main
 * screen. Network work runs in BaseRunnable instances that report back through mHandler. mHandler
 * uses the isRegister flag to decide whether a code-0 reply is the init data or a login result.
 * The flag starts true, login sets it false, and the init wrapper forces it true only while its
 * own reply is dispatched.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.auto_layout_lib.AutoLayout;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.Clouder;
import com.lorritra.library.utility.CommonHelper;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.NetworkHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.User;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.common.APKUpdate;
import com.lorritra.mobilephone.syngenta.support.common.DialogUtil;
import com.lorritra.mobilephone.syngenta.support.common.DialogUtil.DialogCallBack;
import com.lorritra.mobilephone.syngenta.support.custom.CustomProgressDialog;
import com.lorritra.mobilephone.syngenta.support.runnable.BaseRunnable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppBaseActivity implements
		OnClickListener {
	/**
	 * Window in milliseconds within which a second back press exits the app; see onKeyDown.
	 */
	private static final long BACK_INTERVAL = 1000;
	private LinearLayout layout_register;
	private EditText etUserName, etPassword;
	private TextView tvRegister, tvLink, tvFindPassword, tvIMEI, tvVersion,
			btnLogin;
	private CheckBox cbPassword;
	private long mExitTime;
	/**
	 * True while mHandler should read a code-0 reply as the init data; login clears it before
	 * posting the credentials.
	 */
	private boolean isRegister = true;
	private DialogUtil mDialogUtil;

	/**
	 * Holds only the most recently started request; isRegister and login each replace it.
	 */
	private BaseRunnable mBaseRunnable;

	/**
	 * Built during activity construction on the main thread, so replies are handled there. Codes:
	 * 0 is success carrying a String[] whose index 1 is the response body; Clouder.ERROR_STATUS9
	 * carries a plain String message; -1 and -2 carry a String[] whose index 0 is the message.
	 * Each known code closes the progress dialog first.
	 */
	private Handler mHandler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				CustomProgressDialog.dismissDialog();
				String response = ((String[]) msg.obj)[1];
				JSONObject json = JSONHelper.getJSONObject(response);
				if (isRegister) {
					try {
						// A value of 1 reveals the register row; a missing or non-numeric key
						// throws JSONException, which is only printed, so the row stays as it was.
						if (json.getInt("isRegister") == 1) {
							layout_register.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Credentials are stored so onResume can refill the fields later; remember is
					// saved as the text true or false, which is what onResume compares against.
					MyApp.shared.saveValueByKey("loginName", etUserName
							.getText().toString().trim());
					MyApp.shared.saveValueByKey("passWord", etPassword
							.getText().toString().trim());
					MyApp.shared.saveValueByKey("remember",
							cbPassword.isChecked() + "");
					User user = initUser(response);
					MyApp.setmUser(user);
					MyApp.shared.saveValueByKey("userName", JSONHelper.getString(json,
							"username"));
					// The fields below are read only when the body parsed to a JSON object.
					if (json != null) {
						String proUpdateStatus = JSONHelper.getString(json,
								"proUpdateStatus");
						MyApp.shared.saveValueByKey("isUpdate",proUpdateStatus);
						String IsSign = JSONHelper.getString(json, "IsSign");
						MyApp.shared.saveValueByKey("IsSign",IsSign);
						String SignIntegral = JSONHelper.getString(
								json, "SignIntegral");
						MyApp.shared.saveValueByKey("SignIntegral",SignIntegral);
						String SignType = JSONHelper.getString(json,
								"SignType");
						MyApp.shared.saveValueByKey("SignType",SignType);
						String iconlist = JSONHelper.getString(json, "iconlist");
						MyApp.shared.saveValueByKey("IconList", iconlist);
					}
					openActivity(LoginActivity.this, MainActivity.class,
							new Bundle(), true);
				}
			}
				break;
			case Clouder.ERROR_STATUS9:
				CustomProgressDialog.dismissDialog();
				MyDialog.showToast(LoginActivity.this, (String) msg.obj);
				break;
			case -1:
			case -2:
				CustomProgressDialog.dismissDialog();
				MyDialog.showToast(LoginActivity.this,
						((String[]) msg.obj)[0]);
				break;
			default:
				break;
			}
			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// by default.
			return false;
		}

	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		AutoLayout.getInstance().auto(this);
		MyApp.screenManager.pushActivity(this);
		initView();
		initListener();
		// Started last, after initView, because a code-0 init reply may show layout_register.
		isRegister();
	}

	@Override
	protected void onResume() {
		super.onResume();
		etUserName.setText(MyApp.shared.getValueByKey("loginName"));
		// Password and checkbox are restored only when the stored remember flag reads true, in any
		// letter case.
		if (MyApp.shared.getValueByKey("remember").equalsIgnoreCase("true")) {
			etPassword.setText(MyApp.shared.getValueByKey("passWord"));
			cbPassword.setChecked(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// mExitTime starts at 0, so the first press always shows the toast. Example: a press
			// at 5000 ms stores 5000; another at 5600 ms gives 600, not over 1000, so the app
			// exits; one at 6200 ms gives 1200 and shows the toast again.
			if ((System.currentTimeMillis() - mExitTime) > BACK_INTERVAL) {
				MyDialog.showToast(this, "再按一次返回键，将退出程序");
				mExitTime = System.currentTimeMillis();
			} else {
				// 清空当前的活动的列表
				MyApp.screenManager.popAllActivity();
				MyApp.getExecutorInstance().shutdown();
				System.exit(0);
			}
			// Consuming the back key here keeps the default handling from finishing the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Permissions are checked in a fixed order: write storage, read storage, phone state. Each
		// tap requests at most the first one missing, all with request code 1, and login runs only
		// on a tap where all three are already granted.
		case R.id.btnLogin:
			// Check whether this app has write external storage permission or not.
			int writeExternalStoragePermission = ContextCompat.checkSelfPermission(LoginActivity.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// If do not grant write external storage permission.
			if(writeExternalStoragePermission!= PackageManager.PERMISSION_GRANTED)
			{
				// Request user to grant write external storage permission.
				ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			}else{
				int readExternalStoragePermission = ContextCompat.checkSelfPermission(LoginActivity.this,
						Manifest.permission.READ_EXTERNAL_STORAGE);
				if(readExternalStoragePermission!=PackageManager.PERMISSION_GRANTED ){
					ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
				}else {
					int phoneStatePermission = ContextCompat.checkSelfPermission(LoginActivity.this,
							Manifest.permission.READ_PHONE_STATE);
					if(phoneStatePermission!=PackageManager.PERMISSION_GRANTED ){
						ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
					}else {
						// Phone-state permission is confirmed just before this call; login sends
						// CommonHelper.getIMEI(this) as IMEI_number.
						login(etUserName.getText().toString().trim(),
								etPassword.getText().toString().trim());
					}
				}
			}
			break;
		case R.id.btnReset:
			etUserName.setText("");
			etPassword.setText("");
			break;
		case R.id.tvFindPassword:
			openActivity(LoginActivity.this, FindPasswordByMobileActivity.class,
					new Bundle(), false);
			break;
		case R.id.tvLink:
			showLinkDialog();
			break;
		case R.id.tvRegister:
			 openActivity(LoginActivity.this,
			 RegisterStorActivity.class,false);
			break;
		default:
			break;
		}
	}

	/**
	 * A new DialogUtil is made on each tap; its confirm callback stores the typed text under
	 * linkAddr, which getLinkAddr then uses as the prefill next time.
	 */
	private void showLinkDialog() {
		mDialogUtil = new DialogUtil(this, new DialogCallBack() {

			@Override
			public void confirmEvent(String returnMsg) {
				MyApp.shared.saveValueByKey("linkAddr", returnMsg);
			}
		});
		mDialogUtil.showOneEtOneButtonDialog("手动输入链接地址", getLinkAddr(), "编码");
	}

	/**
	 * Returns the stored address, or a built-in default when the stored value is null or empty.
	 */
	private String getLinkAddr() {
		String addr = MyApp.shared.getValueByKey("linkAddr");
		if (TextUtils.isEmpty(addr)) {
			addr = "http://portal.example/Api/";
		}
		return addr;
	}

	protected void initView() {
		layout_register = findViewById(R.id.layout_register);
		etUserName = findViewById(R.id.etUserName);
		etPassword = findViewById(R.id.etPassword);
		btnLogin = findViewById(R.id.btnLogin);
		tvIMEI = findViewById(R.id.tvIMEI);
		tvVersion = findViewById(R.id.tvVersion);
		tvRegister = findViewById(R.id.tvRegister);
		tvLink = findViewById(R.id.tvLink);
		tvFindPassword = findViewById(R.id.tvFindPassword);
		cbPassword = findViewById(R.id.cbPassword);

		tvRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置字体为下划线
		tvRegister.getPaint().setAntiAlias(true);

		// The update check runs only when NetworkHelper reports a network.
		if (NetworkHelper.isNetworkAvailable(this) == NetworkHelper.NETWORK_AVAILABLE) {
			APKUpdate.checkAPKVersion(this, false);
		}
	}

	/**
	 * onClick is the single listener for these views and dispatches on view id.
	 */
	protected void initListener() {
		btnLogin.setOnClickListener(this);
		tvLink.setOnClickListener(this);
		tvFindPassword.setOnClickListener(this);
		tvRegister.setOnClickListener(this);

	}

	/**
	 * Empty input stops with a toast before any network work; callers pass trimmed text, so a
	 * field holding only spaces counts as empty.
	 */
	private void login(String strUserName, String strPassword) {
		if (strUserName == null || strUserName.equals("")) {
			MyDialog.showToast(this,
					getString(R.string.toast_account_not_empty));
			return;
		} else if (strPassword == null || strPassword.equals("")) {
			MyDialog.showToast(this,
					getString(R.string.toast_password_not_empty));
			return;
		} else {
			/**
			 * 切换到其他用户时重置计数
			 */
			if (!StringHelper.isNullOrEmpty(MyApp.shared
					.getValueByKey("userName"))
					&& !strUserName.equals(MyApp.shared
							.getValueByKey("userName"))) {

				// Counts are reset only when a previous user name is stored and differs from the
				// one entered; a first login or the same user keeps them.
				MyApp.shared.saveValueByKey("newsCount", 0 + "");
				MyApp.shared.saveValueByKey("storyCount", 0 + "");
				MyApp.shared.saveValueByKey("msgCount", 0 + "");
			}

			CustomProgressDialog.createDialog(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("Username", strUserName);
			params.put("Password", strPassword);
			params.put("IMEI_number", CommonHelper.getIMEI(this));

			mBaseRunnable = new BaseRunnable(this, mHandler);
			mBaseRunnable.setTargetUrl("loginHandler.ashx");
			mBaseRunnable.setParams(params);
			// Cleared before execute so the reply, which goes straight to mHandler, takes the
			// login branch.
			isRegister = false;
			MyApp.getExecutorInstance().execute(mBaseRunnable);
		}
	}

	private void isRegister() {
		// The init data answers through its own handler, so mHandler reads it as the init reply
		// even when a login has started before it came.
		mBaseRunnable = new BaseRunnable(this, new Handler(new Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// The previous flag is restored after dispatch, so a login posted before this
				// reply still sees false when its own reply comes.
				boolean wasRegister = isRegister;
				isRegister = true;
				mHandler.dispatchMessage(msg);
				isRegister = wasRegister;
				// Returning true stops this wrapper Handler from running its own handleMessage.
				return true;
			}
		}));
		// No params are set, unlike the login request.
		mBaseRunnable.setTargetUrl("getappinitdata.ashx");
		MyApp.getExecutorInstance().execute(mBaseRunnable);
	}

	/**
	 * Parses the body again itself and maps twenty JSON fields in constructor order; in this class
	 * it is called from mHandler on login success.
	 */
	public User initUser(String response) {
		JSONObject json = JSONHelper.getJSONObject(response);
		String isShow = JSONHelper.getString(json, "IsShow");

		User user = new User(JSONHelper.getString(json, "id"),
				JSONHelper.getString(json, "realname"),
				JSONHelper.getString(json, "custname"),
				JSONHelper.getString(json, "phone"),
				JSONHelper.getString(json, "address"),
				JSONHelper.getString(json, "bankaccount"),
				JSONHelper.getString(json, "targetintegral"),
				JSONHelper.getString(json, "curintegral"),
				JSONHelper.getString(json, "custId"),
				JSONHelper.getString(json, "sbuName"),
				JSONHelper.getString(json, "bankname"),
				JSONHelper.getString(json, "usertype"),
				JSONHelper.getString(json, "idcard"),
				JSONHelper.getString(json, "blimg"),
				JSONHelper.getString(json, "synimg"),
				JSONHelper.getString(json, "ssimg"),
				JSONHelper.getString(json, "pname"),
				JSONHelper.getString(json, "cityname"),
				JSONHelper.getString(json, "regionname"),
				JSONHelper.getString(json, "isedit"));

		// Only the exact text 1 turns integral details on; any other value, null included, leaves
		// it off.
		user.setShowIntegralDetails("1".equals(isShow));

		return user;
	}
}
