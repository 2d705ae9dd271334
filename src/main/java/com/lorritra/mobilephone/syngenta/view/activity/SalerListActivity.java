/*
 * Loads the logged-in user's salesperson list from the server on a worker thread, shows it with
 * tick marks, and returns the ticked ids and names to the caller. getDisplayList posts a
 * BaseRunnable to the app executor. The reply reaches mHandler, which parses it into salerListData
 * and sets the adapter. onItemClick and the confirm button then both work on that same list: taps
 * flip each entry's select flag, and confirm joins the ticked entries into comma-separated
 * strings.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.Clouder;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.SalerListData;
import com.lorritra.mobilephone.syngenta.support.adapter.SelectSalerAdapter;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.custom.CustomProgressDialog;
import com.lorritra.mobilephone.syngenta.support.runnable.BaseRunnable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SalerListActivity extends AppBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context context;
    private TextView tv_sure;
    private ImageView ivBack;
    private ListView lv_saler;

    private BaseRunnable mBaseRunnable;
    /**
     * Stays null until a success reply arrives. The list view has no rows before then, so
     * onItemClick cannot run on a null list.
     */
    List<SalerListData> salerListData;
    private SelectSalerAdapter selectSalerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saler_list);
        MyApp.screenManager.pushActivity(this);
        initWeights();
        getDisplayList();
    }


    private void initWeights() {
        context = this;
        tv_sure = findViewById(R.id.tv_sure);
        ivBack = findViewById(R.id.ivBack);
        lv_saler = findViewById(R.id.lv_saler);

        tv_sure.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        lv_saler.setOnItemClickListener(this);
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each tap flips the entry's select flag. Tapping the same row twice leaves it unticked.
        if (salerListData.get(position).isSelect()) {
            salerListData.get(position).setSelect(false);
        } else {
            salerListData.get(position).setSelect(true);
        }
        // Redraws the rows so the changed tick marks show.
        selectSalerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                String saler_id = null;
                String saler_name = null;
                // Selected entries are joined in list order, so the i-th id lines up with the i-th
                // name. For example, picks with ids "3" and "7" give "3,7". Before the list has come
                // nothing is ticked.
                for (int i = 0; salerListData != null && i < salerListData.size(); i++) {
                    if (salerListData.get(i).isSelect()) {
                        if (TextUtils.isEmpty(saler_id)) {
                            saler_id = salerListData.get(i).getId();
                        } else {
                            saler_id += "," + salerListData.get(i).getId();
                        }
                        if (TextUtils.isEmpty(saler_name)) {
                            saler_name = salerListData.get(i).getName();
                        } else {
                            saler_name += "," + salerListData.get(i).getName();
                        }
                    }
                }
                // An empty id means nothing was ticked, so the screen stays open with a toast
                // asking for at least one salesperson.
                if (TextUtils.isEmpty(saler_id)) {
                    MyDialog.showToast(context, "至少选择一个业务人员");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("id", saler_id);
                    intent.putExtra("name", saler_name);
                    // The caller gets result code 1 with matching comma-joined "id" and "name"
                    // extras.
                    setResult(1, intent);
                    finish();
                }
                break;

            case R.id.ivBack:
                MyApp.screenManager.popActivity();
                break;
        }
    }


    private void getDisplayList() {
        // The progress dialog opened here is dismissed in each branch that mHandler handles.
        CustomProgressDialog.createDialog(this);
        Map<String, String> params = new HashMap<>();
        // The only request parameter is the user name stored in the app's shared settings.
        params.put("Username", MyApp.shared.getValueByKey("userName"));
        mBaseRunnable = new BaseRunnable(this, mHandler);
        mBaseRunnable.setTargetUrl("getsalerlist.ashx");
        mBaseRunnable.setParams(params);
        MyApp.getExecutorInstance().execute(mBaseRunnable);
    }

    /**
     * Built during construction on the main thread, so its callback runs there and may update the
     * list view.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Code 0 is success. Code -2 has no break and falls into -1. The error codes only
            // close the dialog here, with no message shown.
            switch (msg.what) {
                case Clouder.ERROR_STATUS9:
                    CustomProgressDialog.dismissDialog();
                    break;
                case -2:
                    CustomProgressDialog.dismissDialog();
                case -1:
                    CustomProgressDialog.dismissDialog();
                    break;
                case 0:
                    CustomProgressDialog.dismissDialog();
                    // On success the message object is a String array whose index 1 holds the
                    // response body.
                    String res = ((String[]) msg.obj)[1];
                    // The body is a JSON array of salesperson entries. Each success replaces the
                    // list and the adapter together, so the two never go out of step.
                    salerListData = JSON.parseArray(res, SalerListData.class);
                    selectSalerAdapter = new SelectSalerAdapter(context, salerListData);
                    lv_saler.setAdapter(selectSalerAdapter);
                    break;

            }
            return false;
        }
    });
}
