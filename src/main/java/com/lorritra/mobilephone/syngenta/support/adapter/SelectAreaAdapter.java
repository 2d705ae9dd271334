/*
 * First-level area picker that shows one business-unit name per row, using the same row layout as
 * the second-level picker.
 */
package com.lorritra.mobilephone.syngenta.support.adapter;

import android.content.Context;

import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.AreaData;
import com.lorritra.mobilephone.syngenta.support.common.ViewHolder;

/**
 * 区域选择第一级：每行一个事业部（第 0 行为调用方加入的“全部”）。
 */
public class SelectAreaAdapter extends CommonAdapter<AreaData.SbulistBean> {

    public SelectAreaAdapter(Context context, AreaData areaData) {
        // Uses the list returned by getSbulist directly, so entries the caller inserts into that
        // list later appear in the picker after notifyDataSetChanged.
        super(context, areaData.getSbulist(), R.layout.item_select_area);
    }

    @Override
    public void convert(ViewHolder helper, AreaData.SbulistBean item) {
        helper.setText(R.id.tvName, item.getSbuname());
    }
}
