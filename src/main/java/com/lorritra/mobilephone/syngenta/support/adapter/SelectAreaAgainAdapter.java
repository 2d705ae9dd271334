/*
 * Second-level area picker that shows the area name of each entry in the given list, reusing the
 * first-level row layout, so both levels look identical.
 */
package com.lorritra.mobilephone.syngenta.support.adapter;

import android.content.Context;

import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.AreaData;
import com.lorritra.mobilephone.syngenta.support.common.ViewHolder;

import java.util.List;

/**
 * 区域选择第二级：每行一个区域。
 */
public class SelectAreaAgainAdapter extends CommonAdapter<AreaData.ArealistBean> {

    public SelectAreaAgainAdapter(Context context, List<AreaData.ArealistBean> list) {
        super(context, list, R.layout.item_select_area);
    }

    @Override
    public void convert(ViewHolder helper, AreaData.ArealistBean item) {
        // Only the name is bound; which area was tapped has to be resolved by the caller from the
        // position through getItem.
        helper.setText(R.id.tvName, item.getAreaname());
    }
}
