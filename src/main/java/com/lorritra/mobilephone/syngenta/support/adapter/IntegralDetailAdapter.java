/*
 * Shows points records as an expandable list. Each Integral becomes a group row with its id, type,
 * name, date and points, and, when MyApp.canShowIntegralDetails() allows, one child row whose text
 * is filled in by an external HandleClick callback. The same flag drives both the child count and
 * the arrow icon, so a group can only expand, and its arrow can only point down, while details are
 * enabled. setHnadleClick must be called before any group is expanded, because getChildView
 * invokes the callback without a null check.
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
import com.lorritra.mobilephone.syngenta.database.beans.Integral;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;

import java.util.List;

public class IntegralDetailAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<Integral> mIntegrals;
    private LayoutInflater layoutInflater = null;
    /**
     * Supplies child-row content; it is set through setHnadleClick, not through the constructor.
     */
    private HandleClick handleClick;

    public void setHnadleClick(HandleClick hc) {
        this.handleClick=hc;
    }

    public IntegralDetailAdapter(Context context, List<Integral> integrals) {
        this.mContext = context;
        this.mIntegrals = integrals;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return mIntegrals.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mIntegrals.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Each group has at most one child, the single detail text row.
     */
    private static final int CHILD_NUM = 1;

    @Override
    public int getChildrenCount(int groupPosition) {
        // Example: with three records and the flag on, each group expands to one child; with the
        // flag off, every group reports zero children and cannot expand.
        return MyApp.canShowIntegralDetails() ? CHILD_NUM : 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the record's details object to callers of getChild; getChildView does not read
        // it and asks the callback for the content instead.
        return mIntegrals.get(groupPosition).getDetails();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = layoutInflater.inflate(R.layout.integral_exchange_group_item, null);
            holder.tvHiddenId = convertView.findViewById(R.id.tvHiddenId);
            holder.tvHiddenType = convertView.findViewById(R.id.tvHiddenType);
            holder.tvIntegralType = convertView.findViewById(R.id.tvIntegralType);
            holder.tvDatetime = convertView.findViewById(R.id.tvDatetime);
            holder.tvIntegral = convertView.findViewById(R.id.tvIntegral);
            holder.ivArrow = convertView.findViewById(R.id.ivArrow);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.tvHiddenId.setText(mIntegrals.get(groupPosition).getIntegralId());
        holder.tvHiddenType.setText(mIntegrals.get(groupPosition).getType());
        holder.tvIntegralType.setText(mIntegrals.get(groupPosition).getName());
        holder.tvDatetime.setText(mIntegrals.get(groupPosition).getDate());
        holder.tvIntegral.setText(mIntegrals.get(groupPosition).getIntegral());
        // The arrow points down only when the group is expanded and details are allowed; otherwise
        // it points right, which also resets any state left on a recycled view.
        if (isExpanded && MyApp.canShowIntegralDetails()) {
            holder.ivArrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow_down));
        } else {
            holder.ivArrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow_right));
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = layoutInflater.inflate(R.layout.integral_exchange_item, null);
            holder.tvContent = convertView.findViewById(R.id.tvContent);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        String id = mIntegrals.get(groupPosition).getIntegralId();
        String type = mIntegrals.get(groupPosition).getType();
        // Calls getCustId on the app-wide user, so MyApp.getmUser() must return a user before any
        // child is drawn.
        String custId = MyApp.getmUser().getCustId();
        // The callback receives the row's TextView and must write the content into it itself;
        // because child views are recycled, text from an earlier group stays unless the callback
        // overwrites it.
        handleClick.handleClick(id,type,custId,holder.tvContent);
        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public class GroupViewHolder {
        public TextView tvHiddenId;
        public TextView tvHiddenType;
        public TextView tvIntegralType;
        public TextView tvDatetime;
        public TextView tvIntegral;
        public ImageView ivArrow;
    }

    public class ChildViewHolder {
        public TextView tvContent;
    }

    public interface HandleClick{
        void handleClick(String id,String type,String custid,TextView tvContent);
    }
}
