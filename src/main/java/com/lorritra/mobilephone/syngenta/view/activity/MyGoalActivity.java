/*
 * Reads the cached user once in onCreate and parses the target and this year's points, counting
 * blanks as zero. It shows both with thousands separators. It then picks one of four messages from
 * their difference.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.User;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.common.FormatUtil;

/**
 * 我的目标：the logged-in user's yearly target points, this year's points and how far the target
 * is, worked out as on the "mine" screen.
 */
public class MyGoalActivity extends AppBaseActivity {
	private TextView tvMyTarget, tvMyIntegral, tvLeftIntegral;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_goal);
		setHeader("我的目标");
		initView();
		initData();
	}

	private void initView() {
		tvMyTarget = findViewById(R.id.tvMyTarget);
		tvMyIntegral = findViewById(R.id.tvMyIntegral);
		tvLeftIntegral = findViewById(R.id.tvLeftIntegral);
	}

	private void initData() {
		User user = MyApp.getmUser();
		int target = TextUtils.isEmpty(user.getTargetIntegral()) ? 0 : Integer.parseInt(user.getTargetIntegral());
		int integral = TextUtils.isEmpty(user.getCuryearinte()) ? 0 : Integer.parseInt(user.getCuryearinte());
		tvMyTarget.setText(FormatUtil.format("###,###", target));
		tvMyIntegral.setText(FormatUtil.format("###,###", integral));
		int result = target - integral;
		// A zero target takes precedence even when points exist. Otherwise, target 5000 with 3200
		// points shows 1800 still to go, 5000 with 5000 shows the target reached, and 5000 with
		// 6200 shows 1200 over.
		if (target == 0) {
			tvLeftIntegral.setText("暂未设置目标积分");
		} else if (result > 0) {
			tvLeftIntegral.setText(String.format("距离目标还差%s分", result));
		} else if (result == 0) {
			tvLeftIntegral.setText("已经完成目标");
		} else {
			tvLeftIntegral.setText(String.format("已经超额%s分", Math.abs(result)));
		}
	}
}
