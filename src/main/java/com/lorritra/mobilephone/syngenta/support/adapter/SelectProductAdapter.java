/*
 * Product picker that shows each product's name and sets the row checkbox from the bean's select
 * flag. Checked state lives in the beans, so toggling means changing the bean and refreshing the
 * adapter.
 */
package com.lorritra.mobilephone.syngenta.support.adapter;

import android.content.Context;

import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.SelectProductBean;
import com.lorritra.mobilephone.syngenta.support.common.ViewHolder;

import java.util.List;

/**
 * 产品选择：每行产品名称及勾选状态。
 */
public class SelectProductAdapter extends CommonAdapter<SelectProductBean> {

    public SelectProductAdapter(Context context, List<SelectProductBean> list) {
        super(context, list, R.layout.item_select_check);
    }

    @Override
    public void convert(ViewHolder helper, SelectProductBean item) {
        helper.setText(R.id.tvName, item.getProname());
        // Set on every bind so that a recycled row does not keep the previous product's tick.
        helper.setCheckBox(R.id.cbSelect, item.isSelect());
    }
}
