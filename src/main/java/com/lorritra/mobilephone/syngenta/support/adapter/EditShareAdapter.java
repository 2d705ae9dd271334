/*
 * Feeds a grid or list of share-editing tiles from a list of EditShareBean. Each tile shows a
 * caption, a photo loaded from a local file path (or an add-photo placeholder when no path is set)
 * and a delete icon that is visible only when the bean's isCancle flag is true. getView builds or
 * reuses a Holder per row and rebinds every widget from the bean at that position. Clicks on the
 * delete icon and on the photo both go to the single OnPositionClickListener passed to the
 * constructor, which tells them apart by view id.
 */
package com.lorritra.mobilephone.syngenta.support.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.EditShareBean;
import com.lorritra.mobilephone.syngenta.support.common.ImageOptionUtil;
import com.lorritra.mobilephone.syngenta.support.custom.SquareImageView_Width;

import java.util.List;

public class EditShareAdapter extends BaseAdapter {

    private Context context;

    private List<EditShareBean> editShowBeanList;

    public EditShareAdapter(List<EditShareBean> list, Context context, OnPositionClickListener onPositionClickListener) {
        this.editShowBeanList = list;
        this.context= context;
        this.onPositionClickListener = onPositionClickListener;
    }

    @Override
    public int getCount() {
        // A null list makes size() throw, and that exception is swallowed, so the adapter reports
        // 0 rows instead.
        int size = 0;
        try {
            size = editShowBeanList.size();
        } catch (Exception e) {
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        return editShowBeanList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        Holder holder;
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(context).inflate(R.layout.item_edit_share, null);
            holder.iv_delete = view.findViewById(R.id.iv_cancle);
            holder.iv_photo = view.findViewById(R.id.iv_photo);
            holder.tv_name = view.findViewById(R.id.tv_name);

            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        // Every widget is set in both branches because a recycled row may still carry the previous
        // bean's visibility, text or image.
        if (editShowBeanList.get(position).isCancle()) {
            holder.iv_delete.setVisibility(View.VISIBLE);
        } else {
            holder.iv_delete.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(editShowBeanList.get(position).getText())) {
            holder.tv_name.setText(editShowBeanList.get(position).getText());
        } else {
            holder.tv_name.setText("");
        }
        if (TextUtils.isEmpty(editShowBeanList.get(position).getUrl())) {
            holder.iv_photo.setImageResource(R.drawable.icon_add_photo);
        } else {
            ImageLoader.getInstance().displayImage("file://" + editShowBeanList.get(position).getUrl(),holder.iv_photo, ImageOptionUtil.getInstance());
        }

        // Listeners are reattached on each bind so the captured position matches the row now
        // shown, not the one the recycled view first held. Inside onClick, view is the clicked
        // view, and its id (R.id.iv_cancle or R.id.iv_photo) lets the callback tell delete from
        // photo.
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPositionClickListener.onPositionViewClick(view, position, view.getId());
            }
        });
        holder.iv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPositionClickListener.onPositionViewClick(view, position, view.getId());
            }
        });
        return view;
    }

    class Holder {
        public ImageView iv_delete;
        public SquareImageView_Width iv_photo;
        public TextView tv_name;
    }
    public interface OnPositionClickListener {
        void onPositionViewClick(View view, int position, int id);
    }
    private OnPositionClickListener onPositionClickListener;
}
