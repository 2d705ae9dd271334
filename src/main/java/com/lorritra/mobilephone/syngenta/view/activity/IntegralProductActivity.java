/*
 * Shows a fixed product layout under the header 确认兑换 and adds no behaviour beyond setting it up.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.os.Bundle;

import com.lorritra.mobilephone.syngenta.R;

/**
 * 商品详情页
 */
public class IntegralProductActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_product);
        setHeader("确认兑换");
    }

}
