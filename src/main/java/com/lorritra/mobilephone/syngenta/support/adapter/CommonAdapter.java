/*
 * Base BaseAdapter for ListView-style lists. Each row is inflated from one layout id, or reused,
 * through ViewHolder.get. The holder and the item at that position are then passed to the
 * subclass's convert, which fills the row's controls. The adapter reads straight from the list it
 * was given, so the count and the items always reflect that list's current contents.
 */
package com.lorritra.mobilephone.syngenta.support.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorritra.mobilephone.syngenta.support.common.ViewHolder;

import java.util.List;

/**
 * 通用列表适配器：每行用 layoutId 布局，由子类在 convert 中绑定数据。保留传入的列表，调用方改动列表后
 * notifyDataSetChanged 即可刷新。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    /**
     * Held by reference, not copied; getCount and getItem read it on every call, so a null list
     * fails at the first getCount.
     */
    protected List<T> mDatas;
    protected final int mItemLayoutId;

    public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        this.mContext = context;
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns a holder for a recycled row when convertView is non-null, otherwise inflates a
        // new one. convert must therefore set every control, because a reused row still shows the
        // previous item's values.
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
        convert(viewHolder, getItem(position));
        return viewHolder.getConvertView();
    }

    public abstract void convert(ViewHolder helper, T item);
}
