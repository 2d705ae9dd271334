package com.lorritra.mobilephone.syngenta.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.AreaData;

/**
 * 区域选择第一级：每行一个事业部（第 0 行为调用方加入的“全部”）。
 */
public class SelectAreaAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private AreaData areaData;

    public SelectAreaAdapter(Context context, AreaData areaData) {
        this.areaData = areaData;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return areaData.getSbulist().size();
    }

    @Override
    public Object getItem(int position) {
        return areaData.getSbulist().get(position);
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
        tvName.setText(areaData.getSbulist().get(position).getSbuname());
        return view;
    }
}
