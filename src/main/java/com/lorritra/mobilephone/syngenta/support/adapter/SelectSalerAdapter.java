/*
 * Salesperson picker that shows each person's name and a checkbox driven by the bean's select
 * flag. It shares the row layout with the product picker.
 */
package com.lorritra.mobilephone.syngenta.support.adapter;

import android.content.Context;

import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.SalerListData;
import com.lorritra.mobilephone.syngenta.support.common.ViewHolder;

import java.util.List;

/**
 * 业务员选择：每行业务员姓名及勾选状态。
 */
public class SelectSalerAdapter extends CommonAdapter<SalerListData> {

    public SelectSalerAdapter(Context context, List<SalerListData> list) {
        super(context, list, R.layout.item_select_check);
    }

    @Override
    public void convert(ViewHolder helper, SalerListData item) {
        helper.setText(R.id.tvName, item.getName());
        // Re-applied on each bind because rows are recycled; the displayed state is only as
        // current as the bean.
        helper.setCheckBox(R.id.cbSelect, item.isSelect());
    }
}
