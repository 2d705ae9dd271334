package com.lorritra.mobilephone.syngenta.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.SelectProductBean;

import java.util.List;

/**
 * 产品选择：每行产品名称及勾选状态。
 */
public class SelectProductAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<SelectProductBean> products;

    public SelectProductAdapter(Context context, List<SelectProductBean> products) {
        this.products = products;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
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
        tvName.setText(products.get(position).getProname());
        cbSelect.setChecked(products.get(position).isSelect());
        return view;
    }
}
