/*
 * Shows the signed-in user's profile screen: name, phone, this year's points, target points and
 * the gap between them, a daily sign-in prompt, an unread-message count, and rows that open other
 * screens. onCreate binds the views, fills them from MyApp.getmUser() and MyApp.shared, then
 * routes every tap to onClick. The sign-in tap sends a request through a BaseRunnable on a
 * background executor. Its reply comes back as a Message to mHandler, which records the sign-in
 * and updates the same views. While resumed, the activity sits in UnReadSmsReciver.monitorList so
 * changeImg can swap the ivMore icon.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.auto_layout_lib.AutoLinearLayout;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.Clouder;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.ThreadUtils;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.broadcast.UnReadSmsReciver;
import com.lorritra.mobilephone.syngenta.support.common.FormatUtil;
import com.lorritra.mobilephone.syngenta.support.common.ScreenManager;
import com.lorritra.mobilephone.syngenta.support.custom.CustomProgressDialog;
import com.lorritra.mobilephone.syngenta.support.custom.ImageViewRound;
import com.lorritra.mobilephone.syngenta.support.runnable.BaseRunnable;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves both as the single click listener for every row and as an unread-message monitor, so both
 * kinds of event are handled on this instance.
 */
public class MineActivity extends Activity implements View.OnClickListener,UnReadSmsReciver.UnReadSmsMonitor {
	private AutoLinearLayout llHelp,llIntegral,llIntegralExchange,llModify;
	private AutoLinearLayout llTarget,llPayQuery,llMyMessage;
	private ImageViewRound ivMyPhoto;
	private Button btnQuit;
	private TextView tvUserName,tvMyMessage;
	private TextView tvPhone;
	private TextView tvMyIntegral,tvIntegralInfo,tvGetIntegral,tvLeftIntegral,tvMyTarget;
	private LinearLayout ll_account;
	private LinearLayout llIntegralInfo,llGetIntegral;
	/**
	 * Built once in initData with mHandler; onClick reuses the same instance and only resets its
	 * URL and params before each submit.
	 */
	private BaseRunnable mBaseRunnable;
	private ImageView ivMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		// Pushes this screen onto the app's screen stack; onKeyDown and the quit action later pop
		// from this same stack.
		MyApp.screenManager.pushActivity(this);
		
		// The order matters: initView must bind the views before initData writes to them, and
		// initListener needs the same bound views.
		initView();
		initData();
		initListener();
	}
	
	private void initData(){
		tvUserName.setText(MyApp.getmUser().getRealName());
		tvPhone.setText(MyApp.getmUser().getPhone());
		
		// Blank values fall back to "0". Non-blank values must be whole numbers, because they go
		// straight through Integer.parseInt before being formatted with a grouping pattern.
		if(!TextUtils.isEmpty(MyApp.getmUser().getCuryearinte())){
			//今年累计积分
			tvMyIntegral.setText(FormatUtil.format("###,###", Integer.parseInt(MyApp.getmUser().getCuryearinte())));
		}else{
			tvMyIntegral.setText("0");
		}
		if(!TextUtils.isEmpty(MyApp.getmUser().getTargetIntegral())){
			tvMyTarget.setText(FormatUtil.format("###,###", Integer.parseInt(MyApp.getmUser().getTargetIntegral())));
		}else{
			tvMyTarget.setText("0");
		}
		// The remaining-points text needs both values; if either one is blank it shows 0 instead
		// of comparing them.
		if(TextUtils.isEmpty(MyApp.getmUser().getCuryearinte()) || TextUtils.isEmpty(MyApp.getmUser().getTargetIntegral())){
			tvLeftIntegral.setText("0");
		}else{
			int result = Integer.parseInt(MyApp.getmUser().getTargetIntegral())-Integer.parseInt(MyApp.getmUser().getCuryearinte());
			// A zero target takes priority over the comparison and shows a no-target message.
			// Otherwise result is target minus current: target 5000 and current 3200 give 1800,
			// shown as 1800 short. Target 3000 and current 3200 give -200, shown as 200 over via
			// Math.abs.
			if(Integer.parseInt(MyApp.getmUser().getTargetIntegral()) == 0){
				tvLeftIntegral.setText("暂未设置目标积分");
			}else if(result>0){
				tvLeftIntegral.setText(String.format("距离目标还差%s分", result+""));
			}else if(result == 0){
				tvLeftIntegral.setText("已经完成目标");
			}else{
				tvLeftIntegral.setText(String.format("已经超额%s分", Math.abs(result))+"");
			}
		}
		// mHandler is a field initialised when the activity is constructed, so it is already set
		// when passed here.
		mBaseRunnable = new BaseRunnable(this, mHandler);
	}

	/**
	 * Created with the looper of the thread that constructs the activity, so handleMessage runs
	 * there and may touch views. The casts show the reply shapes: a String for ERROR_STATUS9, and
	 * a String array whose first item is the message for -2, -1 and 0.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case Clouder.ERROR_STATUS9:
				MyDialog.showToast(MineActivity.this,(String) msg.obj);
				break;
			case -2:
			case -1:
				CustomProgressDialog.dismissDialog();
				MyDialog.showToast(MineActivity.this,((String[]) msg.obj)[0]);
				break;
			// The sign-in succeeded. The flag is saved as "1" so the next initView takes its
			// already-signed branch, and the views are switched to the same state that branch
			// produces.
			case 0:		
				MyApp.shared.saveValueByKey("IsSign", "1");
				tvIntegralInfo.setText(String.format("已签到 +%s分", MyApp.shared.getValueByKey("SignIntegral")));
				llGetIntegral.setVisibility(View.INVISIBLE);
				// This runs after setOnClickListener, which had made the row clickable, so further
				// taps no longer reach onClick.
				llIntegralInfo.setClickable(false);
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	private void initView() {
		tvMyMessage = findViewById(R.id.tvMyMessage);
		ll_account = findViewById(R.id.ll_account);
		ivMyPhoto = findViewById(R.id.ivMyPhoto);
		tvUserName = findViewById(R.id.tvUserName);
		tvPhone = findViewById(R.id.tvPhone);
		llIntegral = findViewById(R.id.llIntegral);
		tvMyIntegral = findViewById(R.id.tvMyIntegral);
		tvLeftIntegral = findViewById(R.id.tvLeftIntegral);
		llTarget = findViewById(R.id.llTarget);
		tvMyTarget = findViewById(R.id.tvMyTarget);
		llIntegralExchange = findViewById(R.id.llIntegralExchange);
		llHelp = findViewById(R.id.llHelp);
		llModify = findViewById(R.id.llModify);
		llPayQuery = findViewById(R.id.llPayQuery);
		llMyMessage = findViewById(R.id.llMyMessage);
		btnQuit = findViewById(R.id.btnQuit);
		ivMore = findViewById(R.id.ivMore);
		// The icon resource comes from MyApp.getDrawable(); changeImg can replace it while the
		// activity is resumed.
		ivMore.setImageDrawable(getResources().getDrawable(MyApp.getDrawable()));
		ivMyPhoto.setSrc(BitmapFactory.decodeResource(this.getResources(),
				R.drawable.person_pic));
		
		llIntegralInfo = findViewById(R.id.llIntegralInfo);
		llGetIntegral = findViewById(R.id.llGetIntegral);
		tvIntegralInfo = findViewById(R.id.tvIntegralInfo);
		tvGetIntegral = findViewById(R.id.tvGetIntegral);
		// SignType "0" hides the whole sign-in block. Otherwise, IsSign "0" offers today's points,
		// and that is the only case that attaches a listener to llIntegralInfo. Any other IsSign
		// value shows the signed text, hides the prompt and leaves the row unclickable.
		if(!MyApp.shared.getValueByKey("SignType").equals("0")){
			if(MyApp.shared.getValueByKey("IsSign").equals("0")){
				tvIntegralInfo.setText(getResources().getText(R.string.textview_sign_integral));
				tvGetIntegral.setText(String.format("今日可领取%s分", MyApp.shared.getValueByKey("SignIntegral")));
				llIntegralInfo.setOnClickListener(this);
			}else{
				tvIntegralInfo.setText(String.format("已签到 +%s分", MyApp.shared.getValueByKey("SignIntegral")));
				llGetIntegral.setVisibility(View.INVISIBLE);
				llIntegralInfo.setClickable(false);
			}
		}else{
			llIntegralInfo.setVisibility(View.GONE);
			llGetIntegral.setVisibility(View.GONE);
		}
		
		// A missing, empty or "0" count shows a single space; any other value is shown as a number
		// of new messages.
		String count = MyApp.shared.getValueByKey("qamsgcount");
		if(!StringHelper.isNullOrEmpty(count) && !count.equals("0")){
			tvMyMessage.setText(count+"条新消息");
		}else{
			tvMyMessage.setText(" ");
		}
		
		
	}

	/**
	 * llIntegralInfo is left out here because initView attaches its listener only while today's
	 * sign-in is still open.
	 */
	private void initListener() {
		llHelp.setOnClickListener(this);
		llIntegralExchange.setOnClickListener(this);
		llTarget.setOnClickListener(this);
		llIntegral.setOnClickListener(this);
		llModify.setOnClickListener(this);
		llPayQuery.setOnClickListener(this);
		llMyMessage.setOnClickListener(this);
		ivMyPhoto.setOnClickListener(this);
		ivMore.setOnClickListener(this);
		btnQuit.setOnClickListener(this);
		ll_account.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		// The activity joins the shared static monitor list only while in the foreground; onPause
		// removes it so the list does not hold a paused activity.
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
		Intent intent = null;
		switch (v.getId()) {
		// Clears every screen except MainActivity through ScreenManager, then opens
		// MessageCenterActivity.
		case R.id.ivMore:
			ScreenManager.getScreenManager().popAllActivityExceptOne(
					MainActivity.class);
			 intent = new Intent(MineActivity.this,
					MessageCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.ivMyPhoto://头像
			intent = new Intent(this,MineInfoActivity.class);
			startActivity(intent);
			break;
		// Sends the stored userName to signHandler.ashx on the ThreadUtils executor; the reply is
		// handled in mHandler, where case 0 marks today as signed.
		case R.id.llIntegralInfo:
			Map<String, String> params = new HashMap<String, String>();
			params.put("Username", MyApp.shared.getValueByKey("userName"));
			mBaseRunnable.setTargetUrl("signHandler.ashx");
			mBaseRunnable.setParams(params);
			ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
			break;
		case R.id.ll_account:
			intent = new Intent(this,MyAccountActivity.class);
			startActivity(intent);
			break;
		case R.id.llIntegral://累计积分查询
			intent = new Intent(this,IntegralQueryActivity.class);
			startActivity(intent);
			break;
		case R.id.llTarget://我的目标
			intent = new Intent(this,MyGoalActivity.class);
			startActivity(intent);
			break;
		case R.id.llMyMessage://我的消息
			intent = new Intent(MineActivity.this,MineMessageActivity.class);
			startActivity(intent);
			break;
		case R.id.llModify://修改密码
			intent = new Intent(this,ModifyPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.llPayQuery://提现积分查询
			intent = new Intent(this,PayQueryActivity.class);
			startActivity(intent);
			break;
		case R.id.llIntegralExchange://积分兑换
			intent = new Intent(this,IntegralExchangeActivity.class);
			startActivity(intent);
			break;
		case R.id.llHelp://帮助
			intent = new Intent(this,HelpActivity.class);
			startActivity(intent);
			break;
		// Pops every screen on MyApp.screenManager, then starts LoginActivity.
		case R.id.btnQuit://切换账号
			MyApp.screenManager.popAllActivity();
			intent = new Intent(MineActivity.this,LoginActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// A back press pops this activity through the screen stack and reports the key as
		// consumed, so the default back handling is skipped; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			MyApp.screenManager.popActivity();
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		
		return flag;

	}

	@Override
	public void changeImg(int drawable) {
		this.ivMore.setImageDrawable(getResources().getDrawable(drawable));
	}
	
	
	
}
