package com.lorritra.mobilephone.syngenta.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.AreaData;

import java.util.List;

/**
 * 区域选择第二级：每行一个区域。
 */
public class SelectAreaAgainAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<AreaData.ArealistBean> arealist;

    public SelectAreaAgainAdapter(Context context, List<AreaData.ArealistBean> arealist) {
        this.arealist = arealist;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return arealist.size();
    }

    @Override
    public Object getItem(int position) {
        return arealist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_select_area, parent, false);
        }
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        tvName.setText(arealist.get(position).getAreaname());
        return view;
    }
}
