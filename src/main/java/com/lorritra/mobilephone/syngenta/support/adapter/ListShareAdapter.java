package com.lorritra.mobilephone.syngenta.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.ShareListData;
import com.lorritra.mobilephone.syngenta.support.common.ImageOptionUtil;

import java.util.List;

/**
 * 门店分享墙：每格一个门店的封面图和名称。
 */
public class ListShareAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<ShareListData.DisplaylistBean> listBeans;

    public ListShareAdapter(Context context, List<ShareListData.DisplaylistBean> listBeans) {
        this.listBeans = listBeans;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return listBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_list_share, parent, false);
        }
        ImageView ivImg = (ImageView) view.findViewById(R.id.ivImg);
        TextView tvCustName = (TextView) view.findViewById(R.id.tvCustName);
        ImageOptionUtil.setImageByUrl(ivImg, listBeans.get(position).getImg());
        tvCustName.setText(listBeans.get(position).getCustname());
        return view;
    }
}
