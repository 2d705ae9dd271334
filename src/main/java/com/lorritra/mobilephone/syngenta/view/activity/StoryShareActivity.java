/*
 * Lists shared stories fetched from the server and opens a detail screen for the one tapped. Each
 * onResume shows a progress dialog and queues a getsysmsg.ashx request with Type "3". mHandler
 * dismisses the dialog; on success it parses the JSON into mData, then sets the adapter and the
 * item click listener, both of which read mData. Errors appear as toasts. The top-right icon jumps
 * to the message center, and changeImg lets the unread-message monitor swap that icon.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.Clouder;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.ProductInfo;
import com.lorritra.mobilephone.syngenta.support.adapter.CommonAdapter;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.broadcast.UnReadSmsReciver;
import com.lorritra.mobilephone.syngenta.support.common.CrashHandler;
import com.lorritra.mobilephone.syngenta.support.common.ViewHolder;
import com.lorritra.mobilephone.syngenta.support.runnable.BaseRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryShareActivity extends AppBaseActivity implements View.OnClickListener, UnReadSmsReciver.UnReadSmsMonitor {
    private ImageView ivMore;
    private ListView lvActivity;
    private List<ProductInfo> mData;
    private Bundle mBundle;
    private BaseRunnable mBaseRunnable;
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The dialog is dismissed before the switch so it closes for every message code,
            // failures included.
            MyDialog.dismissProgressDialog();
            switch (msg.what) {
                case 0:
                    String result = ((String[]) msg.obj)[1];
                    initDate(result);
                    setProductInfoAdapter();
                    setLvProductItemClickListener();
                    break;
                case -2:
                case -1:
                    // For codes -1 and -2, the message text is the first element of the String[]
                    // in msg.obj, whereas ERROR_STATUS9 carries a plain String.
                    String resultMsg = ((String[]) msg.obj)[0];
                    MyDialog.showToast(StoryShareActivity.this, resultMsg);
                    break;
                case Clouder.ERROR_STATUS9:
                    MyDialog.showToast(StoryShareActivity.this, (String) msg.obj);
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_share);

        setHeader("故事分享", TitleType.Double);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just once, so the list and its read colours reload when
        // returning from the detail screen.
        queryProductInfo();
    }

    protected void initView() {
        mBundle = getIntent().getExtras();
        lvActivity = findViewById(R.id.lvActivity);
        ivMore = findViewById(R.id.ivMore);
        ivMore.setImageDrawable(getResources().getDrawable(MyApp.getDrawable()));
        ivMore.setOnClickListener(this);
        // Users of type "1" get the icon hidden. INVISIBLE still keeps the view's layout space.
        if("1".equals(MyApp.getmUser().getUsertype())){
            ivMore.setVisibility(View.INVISIBLE);
        }
    }

    protected void initDate(String result) {
        JSONArray jArray = JSONHelper.getJSONArray(result);
        JSONObject jObject;
        // mData is replaced rather than appended to, so each reload starts from an empty list.
        mData = new ArrayList<ProductInfo>();
        for (int i = 0; i < jArray.length(); i++) {
            try {
                jObject = jArray.getJSONObject(i);
                ProductInfo productInfo = new ProductInfo(JSONHelper.getString(
                        jObject, "MsgId"), JSONHelper.getString(jObject,
                        "MsgTitle"), JSONHelper.getString(jObject, "MsgIntro"),
                        JSONHelper.getString(jObject, "Image"),
                        JSONHelper.getString(jObject, "ReleaseTime"),
                        JSONHelper.getString(jObject, "MsgType"),
                        JSONHelper.getString(jObject, "MsgChildType"),
                        JSONHelper.getString(jObject, "IsRead"));
                mData.add(productInfo);
            } catch (JSONException e) {
                CrashHandler.getInstance().saveCatchInfo2File(e);
            }
        }
    }

    private void queryProductInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Username", MyApp.getUserName());
        params.put("Type", "3");
        params.put("usertype", MyApp.getmUser().getUsertype());
        mBaseRunnable = new BaseRunnable(this, mHandler);
        mBaseRunnable.setTargetUrl("getsysmsg.ashx");
        mBaseRunnable.setParams(params);
        MyDialog.showProgressDialog(this, "", "正在加载……");
        MyApp.getExecutorInstance().execute(mBaseRunnable);

    }

    private void setProductInfoAdapter() {
        lvActivity.setAdapter(new CommonAdapter<ProductInfo>(this, mData,
                R.layout.product_info_item) {

            @Override
            public void convert(ViewHolder helper, ProductInfo item) {
                // Items with no image URL leave ivItem untouched instead of loading anything.
                if (!StringHelper.isNullOrEmpty(item.getImgUrl())) {
                    helper.setImageByUrl(R.id.ivItem, item.getImgUrl());
                }
                helper.setText(R.id.tvTitle, item.getTitle());
                helper.setText(R.id.tvContent, item.getContent());
                helper.setText(R.id.tvPublishDate,
                        item.getPublishDate() + "\t");
                TextView tvTitle = helper.getView(R.id.tvTitle);
                // An IsRead of "0" renders the title black; any other value renders it grey.
                if (item.getIsRead().equals("0")) {
                    tvTitle.setTextColor(getResources().getColor(
                            R.color.c_black));
                } else {
                    tvTitle.setTextColor(getResources().getColor(
                            R.color.c_aaaaaa));
                }
            }
        });
    }

    private void setLvProductItemClickListener() {
        lvActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The same mBundle from the launching intent is reused for every tap. productInfo
                // and title are overwritten each time before being copied into the new intent.
                mBundle.putSerializable("productInfo", mData.get(position));
                mBundle.putString("title", "故事详情");
                Intent intent = new Intent(StoryShareActivity.this,
                        ProductInfoDetailsActivity.class);
                intent.putExtras(mBundle);
                startActivity(intent);
            }

        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivMore:
                // Asks MyApp.screenManager to pop all activities except MainActivity before
                // starting MessageCenterActivity.
                MyApp.screenManager.popAllActivityExceptOne(MainActivity.class);
                Intent intent = new Intent(this, MessageCenterActivity.class);
                startActivity(intent);
                break;
        }

    }

    @Override
    public void changeImg(int drawable) {
        ivMore.setImageDrawable(getResources().getDrawable(drawable));
    }
}
