/*
 * Shows the order-confirmation screen for redeeming a product with points. The extras Bundle
 * supplies the chosen Product and a starting quantity, and the logged-in user's name, phone and
 * address fill the header fields. The total points are kept as unit points times quantity. The
 * quantity changes either through the plus and minus buttons, which go through
 * showCountAndIntegral, or by typing, which the text watcher catches; both paths rewrite the two
 * total fields. Tapping exchange posts the stored credentials, the product id and the typed count
 * to submitexchange.ashx on the shared executor, and mHandler receives the reply on the main
 * thread.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.Clouder;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.Product;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.common.ImageOptionUtil;
import com.lorritra.mobilephone.syngenta.support.custom.CustomProgressDialog;
import com.lorritra.mobilephone.syngenta.support.runnable.BaseRunnable;

import java.util.HashMap;
import java.util.Map;

/**
 * 确认兑换页面
 * <p>
 * 页面参数 Bundle
 */
public class ExchangeConfirmActivity extends AppBaseActivity implements View.OnClickListener {
    /**
     * 姓名
     */
    private TextView tvName;
    /**
     * 电话
     */
    private TextView tvPhone;
    /**
     * 地址
     */
    private TextView tvAddress;
    /**
     * 商品图片
     */
    private ImageView ivItem;
    /**
     * 商品名称
     */
    private TextView tvProductName;
    /**
     * 商品积分数
     */
    private TextView tvIntegral;
    /**
     * 减按钮
     */
    private ImageView ivSubtract;
    /**
     * 商品数量
     */
    private EditText etCount;
    /**
     * 加按钮
     */
    private ImageView ivPlus;
    /**
     * 商品数量
     */
    private TextView tvCount;
    /**
     * 实用积分数
     */
    private TextView tvTotalIntegral;
    /**
     * 总共积分数
     */
    private TextView tvToTalIntegralBak;
    /**
     * 兑换
     */
    private TextView tvExchange;
    /**
     * 单个商品所需积分数
     */
    private double mIntegral;
    /**
     * Intent extras, expected to hold a Serializable Product under "product" and the quantity as a
     * String under "count". initData reads both, and exchangeEvent reads the product again.
     */
    private Bundle mBundle;
    /**
     * 默认数量
     */
    private final String DEFAULT_COUNT = "1";
    /**
     * Recreated on each exchange tap, so each submission runs its own request with the current
     * params.
     */
    private BaseRunnable mBaseRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_confirm);
        MyApp.screenManager.pushActivity(this);
        setHeader("确认兑换");
        // initView must run before initData, since it looks up the views and reads mBundle, which
        // initData dereferences.
        initView();
        initData();
        initListener();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Product product = (Product) mBundle.getSerializable("product");
        tvName.setText(MyApp.getmUser().getRealName());
        tvPhone.setText(MyApp.getmUser().getPhone());
        tvAddress.setText(MyApp.getmUser().getAddress());
        tvName.setText(MyApp.getmUser().getRealName());
        ImageOptionUtil.setImageByUrl(ivItem, product.getImgUrl());
        tvProductName.setText(product.getName());
        // Stored as a double, so later totals come out as doubles: a unit price of "50" shows here
        // as 50.0, and later totals read like 150.0.
        mIntegral = Double.parseDouble(product.getIntegral());
        tvIntegral.setText(mIntegral + "");
        etCount.setText(mBundle.getString("count"));
        tvCount.setText(mBundle.getString("count"));
        // The first total is an integer product of the raw strings, e.g. "50" and "3" give "150",
        // without the decimal part that later updates show.
        tvTotalIntegral.setText(Integer.parseInt(product.getIntegral()) * Integer.parseInt(mBundle.getString("count")) + "");
        tvToTalIntegralBak.setText(tvTotalIntegral.getText());
    }

    /**
     * 初始化VIEW
     */
    private void initView() {
        tvName = findViewById(R.id.tvName);
        tvPhone = findViewById(R.id.tvPhone);
        tvAddress = findViewById(R.id.tvAddress);
        ivItem = findViewById(R.id.ivItem);
        tvProductName = findViewById(R.id.tvProductName);
        tvIntegral = findViewById(R.id.tvIntegral);
        ivSubtract = findViewById(R.id.ivSubtract);
        etCount = findViewById(R.id.etCount);
        ivPlus = findViewById(R.id.ivPlus);
        tvCount = findViewById(R.id.tvCount);
        tvTotalIntegral = findViewById(R.id.tvTotalIntegral);
        tvToTalIntegralBak = findViewById(R.id.tvToTalIntegralBak);
        tvExchange = findViewById(R.id.tvExchange);
        mBundle = getIntent().getExtras();
    }

    /**
     * 初始化监听事件
     */
    private void initListener() {
        tvExchange.setOnClickListener(this);
        ivPlus.setOnClickListener(this);
        ivSubtract.setOnClickListener(this);
        setEtCountTextChangeListener();
    }

    /**
     * 设置总共积分数的监听
     */
    private void setEtCountTextChangeListener() {
        etCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied field leaves the totals unchanged rather than parsing an empty
                // string.
                if (s.length() == 0) {
                    return;
                }
                // Only the two total fields follow typed edits; tvCount changes only through
                // showCountAndIntegral. This watcher also fires when showCountAndIntegral sets
                // etCount, which writes the same totals again.
                int newCount = Integer.parseInt(s.toString());
                tvTotalIntegral.setText((mIntegral * newCount) + "");
                tvToTalIntegralBak.setText((mIntegral * newCount) + "");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSubtract:
                //减商品数量
                substractEvent();
                break;
            case R.id.ivPlus:
                //加商品数量
                plusEvent();
                break;
            case R.id.tvExchange:
                //兑换
                exchangeEvent();
                break;
        }
    }

    /**
     * 提交兑换
     */
    private void exchangeEvent() {
        // The progress dialog stays up until mHandler dismisses it when the reply arrives.
        CustomProgressDialog.createDialog(this);
        Map<String, String> params = new HashMap<String, String>();
        // Credentials are read from stored values, not from any field on this screen.
        params.put("Username", MyApp.shared.getValueByKey("userName"));
        params.put("Password", MyApp.shared.getValueByKey("passWord"));
        params.put("ProId", ((Product) mBundle.getSerializable("product")).getProductId());
        // The quantity is sent exactly as typed in etCount.
        params.put("Count", etCount.getText().toString());
        mBaseRunnable = new BaseRunnable(this, mHandler);
        mBaseRunnable.setTargetUrl("submitexchange.ashx");
        mBaseRunnable.setParams(params);
        MyApp.getExecutorInstance().execute(mBaseRunnable);
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every reply closes the dialog opened in exchangeEvent before its result is shown.
            CustomProgressDialog.dismissDialog();
            switch (msg.what) {
                // This status carries a plain String message; the other codes carry a String array
                // whose first element is the message.
                case Clouder.ERROR_STATUS9:
                    MyDialog.showToast(ExchangeConfirmActivity.this, (String) msg.obj);
                    break;
                case 0:
                    MyDialog.showToast(ExchangeConfirmActivity.this, ((String[]) msg.obj)[0]);
                    // On success the screen manager pops every activity except MainActivity,
                    // returning the user there.
                    MyApp.screenManager.popAllActivityExceptOne(MainActivity.class);
                    break;
                default:
                    MyDialog.showToast(ExchangeConfirmActivity.this, ((String[]) msg.obj)[0]);
                    break;
            }
            return false;
        }
    });

    /**
     * 减商品数量事件
     */
    private void substractEvent() {
        // An emptied field counts as DEFAULT_COUNT.
        int count = Integer.parseInt(etCount.getText().length() == 0 ? DEFAULT_COUNT : etCount.getText().toString());
        // The quantity floors at DEFAULT_COUNT: at 1 the tap does nothing, and at 3 it drops to 2.
        if (count == Integer.parseInt(DEFAULT_COUNT)) {
            return;
        } else {
            int newCount = --count;
            showCountAndIntegral(newCount);
        }
    }

    /**
     * 加商品数量事件
     */
    private void plusEvent() {
        // No upper bound is checked: 4 becomes 5, and the totals become mIntegral times 5.
        int count = Integer.parseInt(etCount.getText().length() == 0 ? DEFAULT_COUNT : etCount.getText().toString());
        int newCount = ++count;
        showCountAndIntegral(newCount);
    }

    /**
     * 显示减或者加之后的商品数量和所需积分数
     *
     * @param newCount
     */
    private void showCountAndIntegral(int newCount) {
        // Writes the count to both quantity views and mIntegral × newCount to both totals, e.g.
        // 50.0 × 2 shows "100.0".
        etCount.setText(newCount + "");
        tvCount.setText(newCount + "");
        tvTotalIntegral.setText((mIntegral * newCount) + "");
        tvToTalIntegralBak.setText((mIntegral * newCount) + "");
    }
}
