/*
 * Lets the user enter an anti-counterfeit code and a four-character check code shown on screen,
 * then opens WebViewActivity with that code. Users of type "0" get one title; other types get a
 * different title and a 100-character limit on the code field. A new check code is drawn each time
 * the screen resumes and when the code or the "can't see" link is tapped. While the screen is in
 * front, it is on UnReadSmsReciver's static monitor list, so changeImg can swap the "more" icon.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritra.library.application.MyDialog;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.broadcast.UnReadSmsReciver;
import com.lorritra.mobilephone.syngenta.support.common.RandomUtil;
import com.lorritra.mobilephone.syngenta.support.common.SpanUtils;

public class SecurityCodeQueryActivity extends AppBaseActivity implements View.OnClickListener ,UnReadSmsReciver.UnReadSmsMonitor{

    private EditText etSecurityCode,etCheckCode;
    private TextView tvCheckCode,tvChangeCode;
    private TextView tvReset,tvQuery;
    /**
     * Number of characters in each generated check code.
     */
    private final int codeLength = 4;
    /**
     * Reused for every query; putString replaces the earlier "idCode" value.
     */
    private Bundle mBundle;
    private ImageView ivMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_code_query);
		if (MyApp.getmUser().getUsertype().equals("0")){
			setHeader("防伪查询", TitleType.Double);
		}else {
			setHeader("防伪物流查询", TitleType.Double);
		}
		initView();
		initListener();
	}

	private void initView(){
        mBundle=new Bundle();
        etSecurityCode= findViewById(R.id.etSecurityCode);
		if (!MyApp.getmUser().getUsertype().equals("0")){
            // Only users who are not type "0" get this 100-character input limit.
            etSecurityCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
		}
        etCheckCode= findViewById(R.id.etCheckCode);
        tvCheckCode= findViewById(R.id.tvCheckCode);
        tvChangeCode= findViewById(R.id.tvChangeCode);
        tvReset= findViewById(R.id.tvReset);
        tvQuery= findViewById(R.id.tvQuery);
        ivMore= findViewById(R.id.ivMore);
        // Sets the starting icon from the app; changeImg replaces it later.
        ivMore.setImageDrawable(getResources().getDrawable(MyApp.getDrawable()));
        setTvChangeCodeStyle();
    }
    private void setTvChangeCodeStyle(){
        SpannableString ss= SpanUtils.getUnderLine("看不清？","#77b800");
        // append keeps any text the layout already gives the view and adds the underlined green
        // hint after it.
        tvChangeCode.append(ss);
    }
    private void initListener(){
        tvQuery.setOnClickListener(this);
        tvReset.setOnClickListener(this);
        tvChangeCode.setOnClickListener(this);
        tvCheckCode.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // The screen is on the list only between onResume and onPause, so it is listed only while
        // visible.
        UnReadSmsReciver.monitorList.add(this);
        // A fresh check code each time the screen comes back into view.
        changeCode();
        super.onResume();
    }
    @Override
    protected void onPause() {
        UnReadSmsReciver.monitorList.remove(this);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvChangeCode:
                changeCode();
                break;
            case R.id.tvQuery:
                // The entered check code is compared without trimming and with case kept, so "ab12
                // " fails against "ab12". On a mismatch only the input is cleared and the shown
                // code stays the same.
                if (etSecurityCode.getText().toString().trim().equals("")) {
                    MyDialog.showToast(this,"请输入防伪码");
                } else if (etCheckCode.getText().toString().trim().equals("")) {
                    MyDialog.showToast(this,"请输入验证码");
                } else if(!etCheckCode.getText().toString().equals(tvCheckCode.getText().toString())){
                    MyDialog.showToast(this,"输入的验证码不正确");
                    etCheckCode.setText("");
                } else{
                   setQueryClickListener();
                }
                break;
            case R.id.tvCheckCode:
                changeCode();
                break;
            case R.id.tvReset:
                setResetClickListener();
                break;
        }
    }
    private void changeCode(){
        tvCheckCode.setText(RandomUtil.randomCode(codeLength));
    }
    private void setResetClickListener(){
        etSecurityCode.setText("");
        etCheckCode.setText("");
    }
    public void setQueryClickListener(){
        // The code is trimmed before it is passed on under "idCode".
        mBundle.putString("idCode", etSecurityCode.getText().toString().trim());
        openActivity(this,WebViewActivity.class,mBundle);
    }

    @Override
    public void changeImg(int drawable) {
        ivMore.setImageDrawable(getResources().getDrawable(drawable));
    }
}
