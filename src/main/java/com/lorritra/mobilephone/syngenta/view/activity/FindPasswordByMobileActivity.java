/*
 * Recovers a password by phone in two steps against the server. tvChangeCode requests a
 * verification code for the entered number and starts a 60-second countdown that disables that
 * button. tvSubmit then sends the number with the typed code for validation. Both requests reuse
 * one BaseRunnable with fresh params, and mType records which one is in flight so mHandler knows
 * how to read a success reply. The countdown runs on a Timer thread that posts each tick to the
 * same mHandler, which updates the button text on the main thread. When the code is validated, the
 * new password from the reply is shown in tvResetPwd.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.Clouder;
import com.lorritra.library.utility.RegexHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.PswBean;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.common.SpanUtils;
import com.lorritra.mobilephone.syngenta.support.runnable.BaseRunnable;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 找回密码页面，通过手机找回密码
 */
public class FindPasswordByMobileActivity extends AppBaseActivity implements View.OnClickListener {
    private EditText etPhone;
    private EditText etCheckCode;
    private TextView tvChangeCode;
    private TextView tvSubmit;
    private TextView tvFindPasswordByMail;
    private TextView tvResetPwd;
    private BaseRunnable mBaseRunnable;
    /**
     * Holds 0 while a code request is pending and 1 while validation is pending; it is set before
     * each request and read when a reply with what 0 arrives.
     */
    private int mType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        setHeader("手机找回密码");
        initView();
        initListener();
    }

    /**
     * 初始化VIEW
     */
    private void initView() {
        etPhone = findViewById(R.id.etPhone);
        etCheckCode = findViewById(R.id.etCheckCode);
        tvChangeCode = findViewById(R.id.tvChangeCode);
        tvSubmit = findViewById(R.id.tvSubmit);
        tvFindPasswordByMail = findViewById(R.id.tvFindPasswordByMail);
        tvResetPwd = findViewById(R.id.tvResetPwd);
        SpannableString spanString = SpanUtils.getUnderLine("邮箱找回密码？", "#77b800");
        tvFindPasswordByMail.append(spanString);
        // Built once and reused for both requests; each click replaces its params and target URL
        // before execution.
        mBaseRunnable = new BaseRunnable(this, mHandler);
    }

    /**
     * 初始化事件监听
     */
    private void initListener() {
        tvSubmit.setOnClickListener(this);
        tvChangeCode.setOnClickListener(this);
        tvFindPasswordByMail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The code and submit buttons require a valid phone number first; the mail link does not.
        if (v.getId() != R.id.tvFindPasswordByMail && !RegexHelper.isValidPhoneNO(etPhone.getText().toString().trim())) {
            MyDialog.showToast(this, "请输入正确的手机号");
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Every branch that calls the server sends the trimmed phone number under Phone; the mail
        // branch ignores the map.
        params.put("Phone", etPhone.getText().toString().trim());
        switch (v.getId()) {
            case R.id.tvChangeCode:
                // The countdown starts before the request is sent, so the button stays disabled
                // for 60 seconds whatever the reply.
                startTimer();
                mType = 0;
                mBaseRunnable.setParams(params);
                mBaseRunnable.setTargetUrl("sendvalicode.ashx");
                MyDialog.showProgressDialog(this, "", "正在获取验证码……");
                MyApp.getExecutorInstance().execute(mBaseRunnable);
                break;
            case R.id.tvSubmit:
                if (etCheckCode.getText().toString().equals("")) {
                    MyDialog.showToast(this, "请输入验证码");
                } else {
                    mType = 1;
                    params.put("VCode", etCheckCode.getText().toString().trim());
                    mBaseRunnable.setParams(params);
                    mBaseRunnable.setTargetUrl("validatecode.ashx");
                    MyDialog.showProgressDialog(this, "", "正在重置密码……");
                    MyApp.getExecutorInstance().execute(mBaseRunnable);
                }
                break;
            case R.id.tvFindPasswordByMail:
                openActivity(this, FindPasswordByMailActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Handler 回调，服务器端请求数据是耗时操作，需要使用子线程，数据结果
     * 或者异常处理通过Handler线程转返到主线程中
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The dialog is dismissed on every reply; countdown ticks leave it open.
            if (msg.what != CHANGE_BUTTON_TEXT) {
                MyDialog.dismissProgressDialog();
            }
            switch (msg.what) {
                case Clouder.ERROR_STATUS9:
                    MyDialog.showToast(FindPasswordByMobileActivity.this, (String) msg.obj);
                    break;
                // These failure codes carry a String array whose first element is the message to
                // show.
                case -1001:
                case -1:
                case -2:
                    String[] array = (String[]) msg.obj;
                    MyDialog.showToast(FindPasswordByMobileActivity.this, array[0]);
                    break;
                case 0:
                    // A successful code request only shows the server message.
                    if (mType == 0) {
                        String[] result = (String[]) msg.obj;
                        MyDialog.showToast(FindPasswordByMobileActivity.this, result[0]);
                    } else {
                        // A successful validation carries JSON in the array's second element; its
                        // pwd field replaces the a123456 placeholder in the reset-password string
                        // resource.
                        PswBean pws = JSON.parseObject(((String[]) msg.obj)[1], PswBean.class);
                        tvResetPwd.setText(getResources().getString(R.string.textview_reset_pwd));
                        SpannableStringBuilder spannableString = new SpannableStringBuilder(tvResetPwd.getText().toString().replace("a123456", pws.getPwd()));
                        ForegroundColorSpan lightRedBlackSpan = new ForegroundColorSpan(Color.RED);
                        // Colours the characters from index 9 up to, but not including, 16 in red.
                        spannableString.setSpan(lightRedBlackSpan, 9, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvResetPwd.setText(spannableString);
                    }
                    break;
                case CHANGE_BUTTON_TEXT:
                    tvChangeCode.setText(String.valueOf(msg.obj) + "秒");
                    // The field count is checked, not msg.obj; when it reaches 0, the button text
                    // and enabled state are restored.
                    if (count == 0) {
                        tvChangeCode.setText("获取验证码");
                        tvChangeCode.setEnabled(true);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Created lazily by startTimer and nulled by stopTimer, since a cancelled Timer or TimerTask
     * cannot be scheduled again.
     */
    Timer timer;
    TimerTask timerTask;
    /**
     * Seconds left in the countdown; decremented on the Timer thread and read by mHandler on the
     * main thread.
     */
    int count = 60;
    /**
     * The msg.what value for countdown ticks, so mHandler can tell them from server replies and
     * keep the progress dialog open.
     */
    static final int CHANGE_BUTTON_TEXT = 100;

    private void startTimer() {
        count = 60;
        tvChangeCode.setEnabled(false);
        if (timer == null) {
            timer = new Timer();
        }

        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Each run, first at once and then every 1000 ms, lowers count and posts it:
                    // 60 becomes 59 and the button shows 59秒. The 60th run reaches 0 and cancels
                    // the timer.
                    count--;
                    mHandler.sendMessage(Message.obtain(mHandler, CHANGE_BUTTON_TEXT, count));
                    if (count == 0) {
                        stopTimer();
                    }
                }
            };
        }
        if (timer != null && timerTask != null) {
            timer.schedule(timerTask, 0, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running stops with the screen.
        stopTimer();
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }
}
