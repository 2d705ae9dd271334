/*
 * Lists shared image posts, each row showing the post time and a nine-grid of its pictures.
 * getView inflates or reuses a row Holder. It then splits the post's image records into parallel
 * thumbnail and full-size URL lists and hands both to NineGridTestLayout together.
 */
package com.lorritra.mobilephone.syngenta.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.ShareImgListData;
import com.lorritra.mobilephone.syngenta.support.custom.NineGridTestLayout;

import java.util.ArrayList;
import java.util.List;

public class ListShareImgAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<ShareImgListData.DatalistBean> listBeans;
    private Context context;

    public ListShareImgAdapter(Context context, List<ShareImgListData.DatalistBean> listBeans) {
        this.listBeans = listBeans;
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows because the exception from size() is swallowed.
        int size = 0;
        try {
            size = listBeans.size();
        } catch (Exception e) {
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Holder holder;
        // A view without a Holder tag is inflated afresh rather than cast, so only views created
        // here are reused.
        if (view == null || view.getTag() == null) {
            view = layoutInflater.inflate(R.layout.item_share_img_list, viewGroup, false);
            holder = new Holder(view);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        holder.tv_time.setText(listBeans.get(position).getTime());
        holder.layout_nine_grid.setIsShowAll(true);  //显示全部图片
        // Index i of both lists refers to the same image: with two records, urlList holds [thumb0,
        // thumb1] and urlList_big holds [big0, big1]. Fresh lists are built on each bind so a
        // recycled grid never keeps another post's images.
        List<String> urlList = new ArrayList<>();
        List<String> urlList_big = new ArrayList<>();
        for (ShareImgListData.ImgdatalistBean imagedatalist : listBeans.get(position).getImgdatalist()) {
            urlList.add(imagedatalist.getThumbimg());
            urlList_big.add(imagedatalist.getBigimg());
        }
        holder.layout_nine_grid.setUrlList(urlList, urlList_big);

        return view;
    }

    public class Holder {
        public NineGridTestLayout layout_nine_grid;
        public TextView tv_time;

        public Holder(View view) {
            layout_nine_grid = view.findViewById(R.id.layout_nine_grid);
            tv_time = view.findViewById(R.id.tv_time);
        }
    }
}
