/*
 * Shows a paged grid of shared items for an area. Each page's request goes through a fresh
 * BaseRunnable, and its reply comes back through mHandler, which appends the rows to
 * displaylistBeans. pageindex holds the page last asked for: pull-down resets it to 1 and clears
 * the list, pull-up adds one, and failures step it back. Picking an area in SelectAreaActivity
 * restarts from page 1. The share dialog either opens the camera, whose photo path is kept across
 * recreation and handed to MyShareActivity, or opens the user's own list in
 * CompanyShareListActivity.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.Clouder;
import com.lorritra.library.utility.CommonHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.ShareListData;
import com.lorritra.mobilephone.syngenta.support.adapter.ListShareAdapter;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.common.DialogUtil;
import com.lorritra.mobilephone.syngenta.support.common.PhotoFactory;
import com.lorritra.mobilephone.syngenta.support.custom.CustomProgressDialog;
import com.lorritra.mobilephone.syngenta.support.runnable.BaseRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListShareActivity extends AppBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView ivBack;
    private TextView tvShare;
    private TextView tv_distirct;
    private Context context;
    private String areacode;
    private PullToRefreshGridView gv_share;
    /**
     * Kept as a String and parsed to an int each time it is stepped.
     */
    private String pageindex = "1";
    private BaseRunnable mBaseRunnable;
    /**
     * The same list object is given to listShareAdapter, and new pages are appended to it.
     */
    private List<ShareListData.DisplaylistBean> displaylistBeans = new ArrayList<>();
    private ListShareAdapter listShareAdapter;
    private Intent mIntent;
    private File mPhotoFile;
    Dialog dialog;
    String mPhotoPath;

    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Clouder.ERROR_STATUS9:
                    // Only stops the refresh indicator here, without dismissing the progress
                    // dialog.
                    gv_share.onRefreshComplete();
                    // a page that failed is asked for again by the next pull-up
                    pageindex = Math.max(1, Integer.parseInt(pageindex) - 1) + "";
                    break;
                // -2 has no break and continues into -1, so both stop the refresh, dismiss the
                // progress dialog and step back from the page that failed.
                case -2:
                    gv_share.onRefreshComplete();
                case -1:
                    CustomProgressDialog.dismissDialog();
                    gv_share.onRefreshComplete();
                    pageindex = Math.max(1, Integer.parseInt(pageindex) - 1) + "";
                    break;
                case 0:
                    // A reply with no parsed object or no display list leaves the grid unchanged.
                    String json = ((String[]) msg.obj)[1];
                    gv_share.onRefreshComplete();
                    ShareListData shareListData = JSON.parseObject(json, ShareListData.class);
                    if (null != shareListData&&null!=shareListData.getDisplaylist()) {
                        displaylistBeans.addAll(shareListData.getDisplaylist());
                        listShareAdapter.notifyDataSetChanged();
                        // Checked after appending, so the no-share toast appears only when the
                        // whole list is empty, not when a later page is empty.
                        if (displaylistBeans.size() <= 0) {
                            MyDialog.showToast(context, "该区域暂无分享");
                        }
                        // Once the list holds as many items as totalcount, for example 25 items
                        // against "25", pull-up is turned off by allowing only pull-from-start.
                        if (displaylistBeans.size() >= Integer.parseInt(shareListData.getTotalcount())) {
                            gv_share.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }
                    break;
            }

            return false;
        }
    });
    /**
     * Request code for the camera. It is kept apart from 1, which is used for the area picker.
     */
    private final int GET_CAMERA_PHOTO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the camera's photo path, when the system rebuilt this screen while the camera was in front
        mPhotoPath = savedInstanceState == null ? null : savedInstanceState.getString("mPhotoPath");
        setContentView(R.layout.activity_list_share);
        MyApp.screenManager.pushActivity(this);
        initWeights();
        // areacode is still null at this point, so the first page is asked for without a chosen
        // area.
        getDisplayList(areacode, pageindex);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mPhotoPath", mPhotoPath);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle mBundle = new Bundle();
        mBundle.putString("custid", displaylistBeans.get(position).getCustid());
        mBundle.putString("custname", displaylistBeans.get(position).getCustname());
        // "0" opens another customer's list. tv_my_share passes "1" for the user's own.
        mBundle.putString("isself", "0");
        openActivity(this, CompanyShareListActivity.class, mBundle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                MyApp.screenManager.popActivity();
                break;
            case R.id.tvShare:
                // The dialog's three buttons reuse this same onClick, which is why their ids
                // appear as cases below.
                dialog = DialogUtil.showBottomDialog(this, R.layout.layout_dialog_share_list);
                dialog.findViewById(R.id.tv_Shareing).setOnClickListener(this);
                dialog.findViewById(R.id.tv_my_share).setOnClickListener(this);
                dialog.findViewById(R.id.tv_cancel).setOnClickListener(this);
                break;
            case R.id.tv_distirct:
                startActivityForResult(new Intent(this, SelectAreaActivity.class), 1);
                break;
            case R.id.tv_Shareing:
                // When the camera permission is not yet granted, only the request is made and the
                // dialog stays open. The camera starts only on a tap made with the permission
                // already held.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    //没有授权，申请权限
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                            1);
                } else {
                    startCamera();
                    dialog.dismiss();
                }
                break;
            case R.id.tv_my_share:
                Bundle mBundle = new Bundle();
                mBundle.putString("custid", MyApp.getmUser().getCustId());
                mBundle.putString("custname", MyApp.getmUser().getCustName());
                mBundle.putString("isself", "1");
                openActivity(this, CompanyShareListActivity.class, mBundle);
                dialog.dismiss();
                break;
            case R.id.tv_cancel:
                dialog.dismiss();
                break;
        }
    }

    /**
     * 调用相机
     */
    public void startCamera() {

        // Either a null file or a null intent shows the insert-SD-card toast and starts nothing.
        // On success, the camera is started with GET_CAMERA_PHOTO, and mPhotoPath keeps the path
        // for onActivityResult.
        mPhotoPath = PhotoFactory.getInstance().getCameraPhotoPath();
        mPhotoFile = PhotoFactory.getInstance().getPhotoFile(mPhotoPath);
        if (mPhotoFile == null) {
            //失败
            MyDialog.showToast(context, "请插入SD卡");
        } else {
            mIntent = PhotoFactory.getInstance().getImageFromCamera(mPhotoFile, this);
            if (mIntent == null) {
                MyDialog.showToast(context, "请插入SD卡");
            } else {
                ((Activity) context).startActivityForResult(mIntent, GET_CAMERA_PHOTO);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The area picker is told apart by request code 1 together with result code 1. Any other
        // RESULT_OK is taken as a finished camera shot, and its saved path is sent on to
        // MyShareActivity.
        if (resultCode == 1 && requestCode == 1) {
            displaylistBeans.clear();
            areacode = data.getStringExtra("area_code");
            // a new area starts again from the first page, with pulling up turned back on
            pageindex = "1";
            gv_share.setMode(PullToRefreshBase.Mode.BOTH);
            getDisplayList(areacode, pageindex);
            tv_distirct.setText(data.getStringExtra("area_name"));
        } else if (resultCode == Activity.RESULT_OK) {
            startActivity(new Intent(this, MyShareActivity.class).putExtra("mPhotoPath", mPhotoPath));
        }
    }

    private void initWeights() {
        // Set first, since the handler, startCamera and the adapter all use context.
        context = this;

        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        tvShare = findViewById(R.id.tvShare);
        tvShare.setOnClickListener(this);
        tv_distirct = findViewById(R.id.tv_distirct);
        tv_distirct.setOnClickListener(this);
        gv_share = findViewById(R.id.gv_share);
        gv_share.setOnItemClickListener(this);
        listShareAdapter = new ListShareAdapter(context, displaylistBeans);
        gv_share.setAdapter(listShareAdapter);
        gv_share.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                pageindex = "1";
                displaylistBeans.clear();
                getDisplayList(areacode, pageindex);
                // Turns pull-up back on in case the last page had turned it off.
                gv_share.setMode(PullToRefreshBase.Mode.BOTH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Steps the page up, for example from "2" to "3". The handler steps it back if
                // this request fails.
                pageindex = Integer.parseInt(pageindex) + 1 + "";
                getDisplayList(areacode, pageindex);
            }
        });
        // The share button is shown only for user type "0". INVISIBLE still keeps its space in the
        // layout.
        if (MyApp.getmUser().getUsertype().equals("0")) {
            tvShare.setVisibility(View.VISIBLE);
        } else {
            tvShare.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each call builds its own BaseRunnable, so a pull that overlaps a running request does not
     * change that request's params. Both requests report to the same handler.
     */
    private void getDisplayList(String areacode, String pageindex) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("areacode", areacode);
        params.put("pageindex", pageindex);
        // The device IMEI is sent with every page request, alongside the area and the page.
        params.put("IMEI_number", CommonHelper.getIMEI(this));
        mBaseRunnable = new BaseRunnable(this, mHandler);
        mBaseRunnable.setTargetUrl("getdisplaylist.ashx");
        mBaseRunnable.setParams(params);
        MyApp.getExecutorInstance().execute(mBaseRunnable);
    }
}
