/*
 * Shows orders as an expandable list. Each Order is a group row with its status and id, and each
 * entry of its getOrderdetails() list is a child row with product name, amount, purchase date and
 * cost. Group and child counts, items and rows all index straight into the order list passed to
 * the constructor, so that list and each order's details list must not be null. Both row kinds
 * reuse convertView through a tagged holder and rebind every text field on each call.
 */
package com.lorritra.mobilephone.syngenta.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.Order;

import java.util.List;

public class OrderAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    /**
     * The caller's list is kept by reference, not copied, so edits to it reach the adapter
     * directly.
     */
    private List<Order> mOrders;
    private LayoutInflater layoutInflater = null;

    public OrderAdapter(Context context, List<Order> orders) {
        this.mContext = context;
        this.mOrders = orders;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return mOrders.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the Order itself, so callers can read its details without going through
        // getChild.
        return mOrders.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Example: an order with three detail lines expands to three children, while an empty
        // details list gives a group that cannot expand.
        return mOrders.get(groupPosition).getOrderdetails().size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mOrders.get(groupPosition).getOrderdetails().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within their group, so the same child id repeats across groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = layoutInflater.inflate(R.layout.integral_detail_group_item, null);
            holder.tvStatus = convertView.findViewById(R.id.tvStatus);
            holder.tvOrder = convertView.findViewById(R.id.tvOrder);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // Status and id are set on every bind so a recycled group row never shows another order's
        // values.
        holder.tvStatus.setText(mOrders.get(groupPosition).getStatus());
        holder.tvOrder.setText(mOrders.get(groupPosition).getId());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = layoutInflater.inflate(R.layout.integral_detail_item, null);
            holder.ivItem = convertView.findViewById(R.id.ivItem);
            holder.tvProduct = convertView.findViewById(R.id.tvProduct);
            holder.tvCount = convertView.findViewById(R.id.tvCount);
            holder.tvDatetime = convertView.findViewById(R.id.tvDatetime);
            holder.tvIntegral = convertView.findViewById(R.id.tvIntegral);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // All four values come from the same detail entry at groupPosition and childPosition, and
        // the cost is written into the tvIntegral field.
        holder.tvProduct.setText(mOrders.get(groupPosition).getOrderdetails().get(childPosition).getProductName());
        holder.tvCount.setText(mOrders.get(groupPosition).getOrderdetails().get(childPosition).getAmount());
        holder.tvDatetime.setText(mOrders.get(groupPosition).getOrderdetails().get(childPosition).getPurchaseDate());
        holder.tvIntegral.setText(mOrders.get(groupPosition).getOrderdetails().get(childPosition).getCost());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public class GroupViewHolder {
        public TextView tvStatus;
        public TextView tvOrder;
    }

    public class ChildViewHolder {
        public ImageView ivItem;
        public TextView tvProduct;
        public TextView tvCount;
        public TextView tvDatetime;
        public TextView tvIntegral;
    }
}
