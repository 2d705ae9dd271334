/*
 * Shows the user's point totals, taken from the user in MyApp, and a list of point records for a
 * date range. Both requests share mBaseRunnable, and replies come back through mHandler. The reply
 * is read according to mType at the moment it arrives: 0 means a list reply, which refills
 * mIntegrals, and 1 means a detail reply, whose text goes into the row view that was tapped last.
 * Any change to either date field starts a new list query.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.Clouder;
import com.lorritra.library.utility.DateTimeHelper;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.Integral;
import com.lorritra.mobilephone.syngenta.support.adapter.IntegralDetailAdapter;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.broadcast.UnReadSmsReciver;
import com.lorritra.mobilephone.syngenta.support.common.FormatUtil;
import com.lorritra.mobilephone.syngenta.support.custom.CustomProgressDialog;
import com.lorritra.mobilephone.syngenta.support.runnable.BaseRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegralQueryActivity extends AppBaseActivity implements View.OnClickListener, UnReadSmsReciver.UnReadSmsMonitor, IntegralDetailAdapter.HandleClick {

    /**
     * Set to 0 by queryIntegralDetail and to 1 by handleClick. Because the handler only looks at
     * it when a reply arrives, the request started most recently decides how every reply is read.
     */
    private int mType = 0;
    private TextView tvTotalIntegral, tvTragetIntegral, tvLeftIntegral, tvStartDate, tvEndDate, tv_actual_before, tv_target_before;
    private ExpandableListView elvIntegral;
    private IntegralDetailAdapter mAdapter;
    private BaseRunnable mBaseRunnable;
    private List<Integral> mIntegrals;
    private ImageView ivMore;

    /**
     * what is -1 or -2 for a failure, with the message in ((String[]) obj)[0], and 0 for success,
     * with the payload in ((String[]) obj)[1]. ERROR_STATUS9 carries a plain String instead.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Clouder.ERROR_STATUS9:
                    CustomProgressDialog.dismissDialog();
                    MyDialog.showToast(IntegralQueryActivity.this, (String) msg.obj);
                    break;
                case -2:
                case -1:
                    CustomProgressDialog.dismissDialog();
                    MyDialog.showToast(IntegralQueryActivity.this, ((String[]) msg.obj)[0]);
                    break;
                case 0:
                    String json = ((String[]) msg.obj)[1];
                    // Only the list query shows the progress dialog, so only a list reply
                    // dismisses it. Detail replies write straight into tvIntegralContent.
                    if (mType == 0) {
                        CustomProgressDialog.dismissDialog();
                        initDate(json);
                    } else {
                        JSONObject jsonObject = JSONHelper.getJSONObject(json);
                        tvIntegralContent.setText(JSONHelper.getString(jsonObject, "detailcontent"));
                    }

                default:
                    break;
            }

            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_query);
        setHeader("积分明细", TitleType.Double);
        // initView must run first: it creates mIntegrals, which initAdapter hands to the adapter,
        // and mBaseRunnable, which queryIntegralDetail needs. The date watchers are added last, so
        // filling in the initial dates does not fire a second query.
        initView();
        initAdapter();
        queryIntegralDetail();
        initListener();
    }

    @Override
    protected void onResume() {
        // Receives changeImg callbacks only while this screen is in front. onPause removes it
        // again.
        UnReadSmsReciver.monitorList.add(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        UnReadSmsReciver.monitorList.remove(this);
        super.onPause();
    }

    /**
     * Rebuilds the list in place from a JSON array, one Integral per element, built from typetxt,
     * date, integral, integralId and type. It then sorts by getName. The adapter holds this same
     * list object, so notifying it is enough to redraw.
     */
    protected void initDate(String json) {
        mIntegrals.clear();


        JSONArray jsonArray = JSONHelper.getJSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = JSONHelper.getJSONObject(jsonArray, i);
            Integral integral = new Integral(JSONHelper.getString(jsonObject, "typetxt")
                    , JSONHelper.getString(jsonObject, "date")
                    , JSONHelper.getString(jsonObject, "integral")
                    , JSONHelper.getString(jsonObject, "integralId")
                    , JSONHelper.getString(jsonObject, "type")
            );
            mIntegrals.add(integral);
        }
        // mIntegrals is created in initView and never set to null, so only the size check matters
        // here.
        if (mIntegrals != null && mIntegrals.size() > 0) {
            Collections.sort(mIntegrals, new SortByTitle());
        }
        mAdapter.notifyDataSetChanged();
    }

    private void queryIntegralDetail() {
        mType = 0;
        // If the progress dialog is already up, the query is skipped entirely. A date change made
        // while a list request is still running therefore sends nothing new.
        if (!CustomProgressDialog.getCustomProgressDialog().isShowing()) {
            CustomProgressDialog.createDialog(this);

            Map<String, String> params = new HashMap<String, String>();
            params.put("Username", MyApp.shared.getValueByKey("userName"));
            params.put("Begindate", tvStartDate.getText().toString());
            params.put("Enddate", tvEndDate.getText().toString());
            // The URL is set again on every call because handleClick points the shared runnable at
            // the detail endpoint.
            mBaseRunnable.setTargetUrl("getintegrallist.ashx");
            mBaseRunnable.setParams(params);
            MyApp.getExecutorInstance().execute(mBaseRunnable);
        }
    }

    private void initAdapter() {
        mAdapter = new IntegralDetailAdapter(this, mIntegrals);
        mAdapter.setHnadleClick(this);
        elvIntegral.setAdapter(mAdapter);
    }

    private void initView() {
        tv_target_before = findViewById(R.id.tv_target_before);
        tv_actual_before = findViewById(R.id.tv_actual_before);
        tvTotalIntegral = findViewById(R.id.tvTotalIntegral);
        tvTragetIntegral = findViewById(R.id.tvTragetIntegral);
        tvLeftIntegral = findViewById(R.id.tvLeftIntegral);
        tvStartDate = findViewById(R.id.tvStartDate);
        tvEndDate = findViewById(R.id.tvEndDate);
        elvIntegral = findViewById(R.id.elvIntegral);
        ivMore = findViewById(R.id.ivMore);
        mIntegrals = new ArrayList<Integral>();
        ivMore.setImageDrawable(getResources().getDrawable(MyApp.getDrawable()));

        // Both ends start at today, so the first query covers a single day.
        tvStartDate.setText(DateTimeHelper.formatDate("yyyy-MM-dd", new Date()));
        tvEndDate.setText(DateTimeHelper.formatDate("yyyy-MM-dd", new Date()));

        // An empty yearly total shows "0". A non-empty value must parse as an int, or
        // Integer.parseInt throws.
        if (!TextUtils.isEmpty(MyApp.getmUser().getCuryearinte())) {
            tvTotalIntegral.setText(FormatUtil.format("###,###", Integer.parseInt(MyApp.getmUser().getCuryearinte())));
        } else {
            tvTotalIntegral.setText("0");
        }

        tv_target_before.setText(MyApp.getmUser().getShowtxt());
        if (!TextUtils.isEmpty(MyApp.getmUser().getCuryearinte()) && !TextUtils.isEmpty(MyApp.getmUser().getTargetIntegral())) {
            // result is target minus current. For example, target 1000 with current 800 gives 200
            // still to go, while current 1200 gives -200, shown through Math.abs as 200 over
            // target. A target of 0 is checked first and shows the not-set text, whatever the
            // result is.
            int result = Integer.parseInt(MyApp.getmUser().getTargetIntegral()) - Integer.parseInt(MyApp.getmUser().getCuryearinte());
            if (Integer.parseInt(MyApp.getmUser().getTargetIntegral()) == 0) {
                tvTragetIntegral.setText("暂未设置目标积分");
            } else if (result > 0) {
                tvTragetIntegral.setText(String.format("距离目标还差%s分", result + ""));
            } else if (result == 0) {
                tvTragetIntegral.setText("已经完成目标");
            } else {
                tvTragetIntegral.setText(String.format("已经超额%s分", Math.abs(result)));
            }
        } else {
            // If either the current or the target value is missing, the line shows "0" instead of
            // a comparison.
            tvTragetIntegral.setText("0");
        }
        // Created after the views exist. The same instance serves both the list and the detail
        // requests.
        mBaseRunnable = new BaseRunnable(this, mHandler);
    }


    private void initListener() {
        tvEndDate.setOnClickListener(this);
        tvStartDate.setOnClickListener(this);
        setEndDateChangeListener();
        setStartDateChangeListener();
    }

    private void setStartDateChangeListener() {
        tvStartDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on any text change, including the one made by the date picker, so choosing
                // a date re-queries at once.
                queryIntegralDetail();
            }
        });

    }

    private void setEndDateChangeListener() {
        tvEndDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                queryIntegralDetail();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvStartDate:
                // The picked date comes back through startDateSetListener, which writes the text
                // that the watcher turns into a query.
                MyDialog.showDatePickerDialog(this, startDateSetListener).show();
                break;
            case R.id.tvEndDate:
                MyDialog.showDatePickerDialog(this, endDateSetListener).show();
                break;
        }
    }

    @Override
    public void changeImg(int drawable) {
        ivMore.setImageDrawable(getResources().getDrawable(drawable));
    }

    /**
     * A raw Comparator, so it casts both sides to Integral. It orders by getName in ascending
     * natural order.
     */
    private class SortByTitle implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            Integral left = (Integral) lhs;
            Integral right = (Integral) rhs;
            return left.getName().compareTo(right.getName());
        }
    }

    /**
     * The row text view from the most recent handleClick. A detail reply is written into it.
     */
    private TextView tvIntegralContent;

    @Override
    public void handleClick(String integralId, String type, String custId, TextView tv) {
        mType = 1;
        tvIntegralContent = tv;
        mBaseRunnable.setTargetUrl("getintegraldetail.ashx");
        Map<String, String> params = new HashMap<String, String>();
        params.put("integralId", integralId);
        params.put("type", type);
        params.put("CustId", custId);
        mBaseRunnable.setParams(params);
        new Thread(mBaseRunnable).start();
    }

    private DatePickerDialog.OnDateSetListener startDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                // monthOfYear counts from 0, so 1 is added before padding. For example, 8 becomes
                // "09" and 11 becomes "12", and day 5 becomes "05". This keeps the yyyy-MM-dd
                // shape used when the fields are first filled.
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    String month, day;
                    if (String.valueOf(monthOfYear + 1).length() == 1) {
                        month = "0" + (monthOfYear + 1);
                    } else {
                        month = "" + (monthOfYear + 1);
                    }

                    if (String.valueOf(dayOfMonth).length() == 1) {
                        day = "0" + dayOfMonth;
                    } else {
                        day = "" + dayOfMonth;
                    }

                    tvStartDate.setText(year + "-" + month + "-" + day);

                }
            };

    private DatePickerDialog.OnDateSetListener endDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    String month, day;
                    if (String.valueOf(monthOfYear + 1).length() == 1) {
                        month = "0" + (monthOfYear + 1);
                    } else {
                        month = "" + (monthOfYear + 1);
                    }

                    if (String.valueOf(dayOfMonth).length() == 1) {
                        day = "0" + dayOfMonth;
                    } else {
                        day = "" + dayOfMonth;
                    }

                    // Setting the text fires the end-date watcher, which runs queryIntegralDetail.
                    tvEndDate.setText(year + "-" + month + "-" + day);

                }
            };
}
