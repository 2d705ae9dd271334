/*
 * Loads one store's posts in the background and shows them in a list. onCreate registers the
 * screen, reads the extras, sets the header and binds an adapter over a shared list. It then sends
 * the store id to getcustdisplaylist.ashx while a progress dialog shows. BaseRunnable answers
 * through mHandler, which was created on the main thread. A result there replaces the list
 * contents and refreshes the adapter; errors and an empty result become toasts.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.Clouder;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.ShareImgListData;
import com.lorritra.mobilephone.syngenta.support.adapter.ListShareImgAdapter;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.custom.CustomProgressDialog;
import com.lorritra.mobilephone.syngenta.support.runnable.BaseRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One store's shared displays, newest first: each post is a time and a nine-grid of its photos.
 * Opened with "custid", "custname" and "isself" ("1" = the user's own store).
 */
public class CompanyShareListActivity extends AppBaseActivity implements View.OnClickListener {

    private Context context;
    private ListView lv_share;
    private String custid;
    private String custname;
    private String isself;
    private BaseRunnable mBaseRunnable;
    /**
     * The adapter holds this same list object, so the list is cleared and refilled in place, never
     * reassigned.
     */
    private List<ShareImgListData.DatalistBean> datalistBeans = new ArrayList<>();
    private ListShareImgAdapter listShareImgAdapter;

    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Every branch closes the progress dialog first so it does not stay up after a
            // failure. ERROR_STATUS9 carries a message string; -1 and -2 carry a String array with
            // the message at index 0; 0 carries the array with the JSON body at index 1.
            switch (msg.what) {
                case Clouder.ERROR_STATUS9:
                    CustomProgressDialog.dismissDialog();
                    MyDialog.showToast(context, (String) msg.obj);
                    break;
                case -2:
                case -1:
                    CustomProgressDialog.dismissDialog();
                    MyDialog.showToast(context, ((String[]) msg.obj)[0]);
                    break;
                case 0:
                    CustomProgressDialog.dismissDialog();
                    String json = ((String[]) msg.obj)[1];
                    ShareImgListData shareImgListData = JSON.parseObject(json, ShareImgListData.class);
                    datalistBeans.clear();
                    // A null parse result or a missing datalist leaves the list empty, which leads
                    // to the no-shares toast below.
                    if (null != shareImgListData && null != shareImgListData.getDatalist()) {
                        datalistBeans.addAll(shareImgListData.getDatalist());
                    }
                    listShareImgAdapter.notifyDataSetChanged();
                    if (datalistBeans.size() <= 0) {
                        MyDialog.showToast(context, "暂无分享");
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_share_list);
        MyApp.screenManager.pushActivity(this);
        initWeights();
        getCustDisplayList();
    }

    private void initWeights() {
        context = this;
        custid = getIntent().getStringExtra("custid");
        custname = getIntent().getStringExtra("custname");
        isself = getIntent().getStringExtra("isself");

        // Only "1" gives the fixed own-store title; any other value, including a missing extra,
        // shows the store name.
        setHeader("1".equals(isself) ? "我的分享" : custname);
        // Replaces the back listener set by the base class with this screen's onClick.
        ivBack.setOnClickListener(this);
        lv_share = findViewById(R.id.lv_share);
        listShareImgAdapter = new ListShareImgAdapter(context, datalistBeans);
        lv_share.setAdapter(listShareImgAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                MyApp.screenManager.popActivity();
                break;
        }
    }

    private void getCustDisplayList() {
        CustomProgressDialog.createDialog(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("custid", custid);
        // A new runnable is made on each call, carrying the handler it reports to, and it runs on
        // the app's shared executor.
        mBaseRunnable = new BaseRunnable(this, mHandler);
        mBaseRunnable.setTargetUrl("getcustdisplaylist.ashx");
        mBaseRunnable.setParams(params);
        MyApp.getExecutorInstance().execute(mBaseRunnable);
    }
}
