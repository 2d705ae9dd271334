package com.lorritra.mobilephone.syngenta.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.SalerListData;

import java.util.List;

/**
 * 业务员选择：每行业务员姓名及勾选状态。
 */
public class SelectSalerAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<SalerListData> salers;

    public SelectSalerAdapter(Context context, List<SalerListData> salers) {
        this.salers = salers;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return salers.size();
    }

    @Override
    public Object getItem(int position) {
        return salers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_select_check, parent, false);
        }
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        CheckBox cbSelect = (CheckBox) view.findViewById(R.id.cbSelect);
        tvName.setText(salers.get(position).getName());
        cbSelect.setChecked(salers.get(position).isSelect());
        return view;
    }
}
