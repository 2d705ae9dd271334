/*
 * Binds each entry of the store-share list to a grid cell by loading the entry's image URL through
 * the shared ImageLoader options and setting the customer name text.
 */
package com.lorritra.mobilephone.syngenta.support.adapter;

import android.content.Context;

import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.ShareListData;
import com.lorritra.mobilephone.syngenta.support.common.ViewHolder;

import java.util.List;

/**
 * 门店分享墙：每格一个门店的封面图和名称。
 */
public class ListShareAdapter extends CommonAdapter<ShareListData.DisplaylistBean> {

    public ListShareAdapter(Context context, List<ShareListData.DisplaylistBean> list) {
        super(context, list, R.layout.item_list_share);
    }

    @Override
    public void convert(ViewHolder helper, ShareListData.DisplaylistBean item) {
        // Loaded asynchronously with the cached options, so a recycled cell shows the loading
        // placeholder until the new image arrives.
        helper.setImageByUrl(R.id.ivImg, item.getImg());
        helper.setText(R.id.tvCustName, item.getCustname());
    }
}
