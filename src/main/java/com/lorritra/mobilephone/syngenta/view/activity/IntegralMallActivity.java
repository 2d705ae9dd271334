/*
 * Lists the products that can be redeemed with points in a grid. onCreate fires one request to
 * getexchangeprolist.ashx; on a success reply, mHandler parses the JSON array into mProducts, then
 * binds the adapter and the item clicks. Tapping a product puts it into a reused Bundle and opens
 * ProductDetailActivity. The header icons clear the screen stack back to MainActivity before
 * opening the message centre or the mine screen, and the back key pops through the same screen
 * manager. While resumed, the screen is registered so its ivMore icon can be changed.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.Clouder;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.Product;
import com.lorritra.mobilephone.syngenta.support.adapter.CommonAdapter;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.broadcast.UnReadSmsReciver;
import com.lorritra.mobilephone.syngenta.support.common.ViewHolder;
import com.lorritra.mobilephone.syngenta.support.custom.CustomProgressDialog;
import com.lorritra.mobilephone.syngenta.support.runnable.BaseRunnable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntegralMallActivity extends Activity implements View.OnClickListener, UnReadSmsReciver.UnReadSmsMonitor {
    private ImageView ivTop;
    private ImageView ivMine;
    private ImageView ivMore;
    private GridView gvProduct;
    /**
     * A single list shared by the adapter and the click listener, so a grid position indexes
     * straight into it.
     */
    private List<Product> mProducts = new ArrayList<Product>();
    private BaseRunnable mBaseRunnable;
    /**
     * One Bundle reused for every tap; each click overwrites its product entry before the Bundle
     * is attached to the Intent.
     */
    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_mall);

        MyApp.screenManager.pushActivity(this);
        initView();
        queryProduct();
        initListener();
    }

    @Override
    protected void onResume() {
        // Joins the static monitor list only between onResume and onPause.
        UnReadSmsReciver.monitorList.add(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        UnReadSmsReciver.monitorList.remove(this);
        super.onPause();
    }

    /**
     * 查询商品
     */
    private void queryProduct() {
        CustomProgressDialog.createDialog(this);
        // The list request sends no parameters.
        Map<String, String> params = new HashMap<>();
        mBaseRunnable = new BaseRunnable(this, mHandler);
        mBaseRunnable.setTargetUrl("getexchangeprolist.ashx");
        mBaseRunnable.setParams(params);
        MyApp.getExecutorInstance().execute(mBaseRunnable);
    }

    /**
     * 业务handler回调
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Clouder.ERROR_STATUS9:
                    // The progress dialog is closed in each handled case, so the dialog opened in
                    // queryProduct ends with whichever of these replies comes back.
                    CustomProgressDialog.dismissDialog();
                    MyDialog.showToast(IntegralMallActivity.this, (String) msg.obj);
                    break;
                case -1001:
                case -1:
                case -2:
                    CustomProgressDialog.dismissDialog();
                    MyDialog.showToast(IntegralMallActivity.this, ((String[]) msg.obj)[0]);
                    break;
                case 0:
                    // Success carries the JSON list as the second element of the String array.
                    String json = ((String[]) msg.obj)[1];
                    initData(json);
                    CustomProgressDialog.dismissDialog();
                    // The adapter and item listener are set only after parsing, so clicks are
                    // handled only once mProducts has been filled.
                    setGvProductAdapter();
                    setGvProductItemEvent();
                    break;
            }
            return false;
        }
    });

    /**
     * 初始化事件监听
     */
    private void initListener() {
        ivMine.setOnClickListener(this);
        ivMore.setOnClickListener(this);
    }

    /**
     * 设置商品数据集合的事件监听
     */
    private void setGvProductItemEvent() {
        gvProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mBundle.putSerializable("product", mProducts.get(position));
                Intent intent = new Intent(IntegralMallActivity.this, ProductDetailActivity.class);
                intent.putExtras(mBundle);
                startActivity(intent);
            }
        });
    }

    /**
     * 设置商品数据集合的Adapter
     */
    private void setGvProductAdapter() {
        gvProduct.setAdapter(new CommonAdapter<Product>(this, mProducts, R.layout.integral_mall_item) {
            @Override
            public void convert(ViewHolder helper, Product item) {
                helper.setImageByUrl(R.id.ivProduct, item.getImgUrl());
                helper.setText(R.id.tvProductName, item.getName());
                // Points are shown as the raw Integral string followed by 积分.
                helper.setText(R.id.tvIntegral, item.getIntegral() + "积分");
            }
        });
    }

    /**
     * 初始化数据并解析
     */
    private void initData(String json) {
        // Clearing first keeps a repeated load from appending duplicates.
        mProducts.clear();
        JSONArray array = JSONHelper.getJSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = JSONHelper.getJSONObject(array, i);
            // Each object's ProId, ProName, Integral, ProImage and ProContent fields fill a
            // Product in that order, with the last two constructor arguments left empty.
            mProducts.add(new Product(JSONHelper.getString(jo, "ProId"), JSONHelper.getString(jo, "ProName"),
                    JSONHelper.getString(jo, "Integral"), JSONHelper.getString(jo, "ProImage"),
                    JSONHelper.getString(jo, "ProContent"), "", ""));
        }
    }

    /**
     * 初始化VIEW
     */
    private void initView() {
        ivTop = findViewById(R.id.ivTop);
        ivMine = findViewById(R.id.ivMine);
        ivMore = findViewById(R.id.ivMore);
        gvProduct = findViewById(R.id.gvProduct);
        // The Bundle is created here, before any item listener can use it.
        mBundle = new Bundle();
    }

    /**
     * 重写返回键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The back key is consumed by returning true and handled by the screen manager's
            // popActivity instead of the default handling.
            MyApp.screenManager.popActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivMore:
                // Both header icons first pop every activity except MainActivity and then start
                // their target screen.
                MyApp.screenManager.popAllActivityExceptOne(MainActivity.class);
                Intent intent = new Intent(IntegralMallActivity.this, MessageCenterActivity.class);
                startActivity(intent);
                break;
            case R.id.ivMine:
                MyApp.screenManager.popAllActivityExceptOne(MainActivity.class);
                intent = new Intent(IntegralMallActivity.this, MineActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void changeImg(int drawable) {
        ivMore.setImageDrawable(getResources().getDrawable(drawable));
    }
}
