/*
 * Lets the user change their password. onClick checks the three fields in order and stops at the
 * first failure with a toast. When all checks pass, it sends the user name, old password, new
 * password and user type to updateuserpwd.ashx through a BaseRunnable on a new thread, while a
 * progress dialog is shown. The reply arrives as a Message in mHandler, which closes the dialog,
 * shows the server text and, on success, moves to the login screen. While resumed, the activity is
 * in UnReadSmsReciver.monitorList so changeImg can update the ivMore icon.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorritra.library.application.AppMgr;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.Clouder;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.broadcast.UnReadSmsReciver;
import com.lorritra.mobilephone.syngenta.support.custom.CustomProgressDialog;
import com.lorritra.mobilephone.syngenta.support.runnable.BaseRunnable;

import java.util.HashMap;
import java.util.Map;

public class ModifyPasswordActivity extends AppBaseActivity implements View.OnClickListener,UnReadSmsReciver.UnReadSmsMonitor {
	private EditText etOldPwd,etPwd,etConfirmPwd;
	private Button btnConfirm;
	private ImageView ivMore;
	private BaseRunnable mBaseRunnable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_modify_password);
		
		// Registered with AppMgr rather than with MyApp.screenManager, which MineActivity uses.
		AppMgr.getInstance().addActivity(this);
		
		setHeader("修改密码",TitleType.Double);
		
		initView();
		setListener();
	}
	private void initView() {
		etOldPwd = findViewById(R.id.etOldPwd);
		etPwd = findViewById(R.id.etPwd);
		etConfirmPwd = findViewById(R.id.etConfirmPwd);
		btnConfirm = findViewById(R.id.btnConfirm);
		ivMore = findViewById(R.id.ivMore);
		ivMore.setImageDrawable(getResources().getDrawable(MyApp.getDrawable()));
		// The target URL is fixed once here, and each submit only replaces the params. mHandler is
		// a field set at construction, so it is already non-null here.
		mBaseRunnable = new BaseRunnable(this, mHandler);
		mBaseRunnable.setTargetUrl("updateuserpwd.ashx");
	}
	
	private void setListener() {
		btnConfirm.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		UnReadSmsReciver.monitorList.add(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		UnReadSmsReciver.monitorList.remove(this);
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnConfirm:
			// Every check uses trimmed text, so input made only of spaces counts as empty.
			if(etOldPwd.getText().toString().trim().equals("")){
				MyDialog.showToast(this, "请输入原始密码");
				break;
			}
			if(etPwd.getText().toString().trim().equals("")){
				MyDialog.showToast(this, "请输入密码");
				break;
			}
			// Fewer than 6 trimmed characters are rejected: 5 fails and 6 passes.
			if(etPwd.getText().toString().trim().length()<6){
				MyDialog.showToast(this, "密码长度必须为6-12位");
				break;
			}
			if(etConfirmPwd.getText().toString().trim().equals("")){
				MyDialog.showToast(this, "请输入确认密码");
				break;
			}
			if(!etPwd.getText().toString().trim().equals(etConfirmPwd.getText().toString().trim())){
				MyDialog.showToast(this, "两次输入的密码不一致");
				break;
			}
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("Username", MyApp.shared.getValueByKey("userName"));
			params.put("OldPwd", etOldPwd.getText().toString().trim());
			// Taken from the confirm field; the check above has shown it equals the trimmed new
			// password.
			params.put("NewPwd", etConfirmPwd.getText().toString().trim());
			params.put("usertype", MyApp.getmUser().getUsertype());
			
			mBaseRunnable.setParams(params);
			CustomProgressDialog.createDialog(this, "正在修改密码，请稍候……");
			// Each confirm tap starts a new thread running the same BaseRunnable.
			new Thread(mBaseRunnable).start();
			break;
		default:
			break;
		}
	}
	
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Dismissed before the switch, so every reply, including unknown codes, closes the
			// dialog opened in onClick.
			CustomProgressDialog.dismissDialog();
			switch (msg.what) {
			case Clouder.ERROR_STATUS9:
				MyDialog.showToast(ModifyPasswordActivity.this,(String) msg.obj);
				break;
			case -2:
			case -1:
				MyDialog.showToast(ModifyPasswordActivity.this,((String[]) msg.obj)[0]);
				break;
			case 0:		
				// On success, shows the server text from the first array item, then calls
				// openActivity with LoginActivity.
				MyDialog.showToast(ModifyPasswordActivity.this,((String[]) msg.obj)[0]);
				openActivity(ModifyPasswordActivity.this, LoginActivity.class);
				break;
			default:
				break;
			}
			return false;
		}
	});
	@Override
	public void changeImg(int drawable) {
		this.ivMore.setImageDrawable(getResources().getDrawable(drawable));
	}
	
}
