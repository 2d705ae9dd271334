/*
 * Fetches area data for this device, shows the top-level list with an inserted "all" row at its
 * head, and returns a chosen area code and name to the caller with result code 1. Picking "all"
 * returns at once with a null code. Picking another entry gathers the areas that match its code
 * and opens SelectAreaAgainActivity with them, then passes that screen's answer back. Both ways
 * out finish the activity and also pop it from the screen manager.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.Clouder;
import com.lorritra.library.utility.CommonHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.AreaData;
import com.lorritra.mobilephone.syngenta.support.adapter.SelectAreaAdapter;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.custom.CustomProgressDialog;
import com.lorritra.mobilephone.syngenta.support.runnable.BaseRunnable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectAreaActivity extends AppBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context context;
    private ImageView ivBack;
    private ListView lv_area;
    private BaseRunnable mBaseRunnable;
    AreaData areaData;
    private SelectAreaAdapter selectAreaAdapter;

    /**
     * One list reused across taps; it is cleared at the start of each tap so no areas from an
     * earlier pick carry over.
     */
    List<AreaData.ArealistBean> arealistBeans = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_area);
        MyApp.screenManager.pushActivity(this);
        initWeights();
        getAreaList();
    }

    private void initWeights() {
        context = this;
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        lv_area = findViewById(R.id.lv_area);
        lv_area.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        arealistBeans.clear();
        // Position 0 is the inserted "all" row, which has no code set, so its code is not used in
        // that branch.
        String area_code = areaData.getSbulist().get(position).getSbucode();
        String area_name = areaData.getSbulist().get(position).getSbuname();
        if (position!=0){
            for (int i = 0; i <areaData.getArealist().size() ; i++) {
                // contains is a substring test: for a selected code "12", areas tagged "1" and
                // "12" are both taken.
                if (area_code.contains(areaData.getArealist().get(i).getSbucode())){
                    arealistBeans.add(areaData.getArealist().get(i));
                }
            }
            AreaData.ArealistBean arealistBean = new AreaData.ArealistBean();
            arealistBean.setAreaname(area_name);
            arealistBean.setAreacode(area_code);
            // The selected entry itself goes first, at index 0, ahead of the matching areas,
            // carrying its own name and code.
            arealistBeans.add(0,arealistBean);
            // The list is sent as a Serializable extra with request code 2, which onActivityResult
            // checks for.
            startActivityForResult(new Intent(this,SelectAreaAgainActivity.class).putExtra("area",(Serializable)arealistBeans),2);
        }else {
            // A null code with the "all" name tells the caller that no single area was chosen.
            area_code = null;
            Intent intent = new Intent();
            intent.putExtra("area_code", area_code);
            intent.putExtra("area_name", area_name);
            setResult(1, intent);
            finish();
            MyApp.screenManager.popActivity();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 2 answered with result 2 is passed on; any other answer, such as backing
        // out, leaves this screen open.
        if (requestCode == 2 && resultCode == 2) {
            Intent intent = new Intent();
            intent.putExtra("area_code", data.getStringExtra("area_code"));
            intent.putExtra("area_name", data.getStringExtra("area_name"));
            setResult(1, intent);
            finish();
            MyApp.screenManager.popActivity();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                MyApp.screenManager.popActivity();
                break;
        }
    }


    private void getAreaList() {
        CustomProgressDialog.createDialog(this);
        Map<String, String> params = new HashMap<>();
        // The device IMEI is the only request parameter.
        params.put("IMEI_number", CommonHelper.getIMEI(this));
        mBaseRunnable = new BaseRunnable(this, mHandler);
        mBaseRunnable.setTargetUrl("getallareainfo.ashx");
        mBaseRunnable.setParams(params);
        MyApp.getExecutorInstance().execute(mBaseRunnable);
    }


    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Clouder.ERROR_STATUS9:
                    CustomProgressDialog.dismissDialog();
                    MyDialog.showToast(context, (String) msg.obj);
                    break;
                case -2:
                    CustomProgressDialog.dismissDialog();
                case -1:
                    CustomProgressDialog.dismissDialog();
                    // Code -2 falls into this branch, so both error codes show the message at
                    // index 0 of the String array.
                    MyDialog.showToast(context, ((String[]) msg.obj)[0]);
                    break;
                case 0:
                    CustomProgressDialog.dismissDialog();
                    String res = ((String[]) msg.obj)[1];
                    // The body parses into one object that holds both the top-level list and the
                    // area list.
                    areaData = JSON.parseObject(res, AreaData.class);
                    AreaData.SbulistBean sbulistBean = new AreaData.SbulistBean();
                    sbulistBean.setSbuname("全部");
                    // The unnamed-code "all" row is put at index 0, so list positions line up with
                    // top-level list indices and position 0 means "all" in onItemClick.
                    areaData.getSbulist().add(0,sbulistBean);
                    selectAreaAdapter = new SelectAreaAdapter(context, areaData);
                    lv_area.setAdapter(selectAreaAdapter);
                    break;

            }
            return false;
        }
    });
}
