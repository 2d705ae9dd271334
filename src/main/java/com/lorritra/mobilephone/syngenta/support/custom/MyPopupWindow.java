/*
 * Bottom share menu built from the share layout. The constructor wires its three items to onClick
 * and stores two caller callbacks. A tap on any item closes the window first. The friend item then
 * calls the first callback and the friend-group item calls the second, while cancel only closes.
 */
package com.lorritra.mobilephone.syngenta.support.custom;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorritra.mobilephone.syngenta.R;

/**
 * 底部分享菜单：分享给微信好友、分享到朋友圈、取消。
 */
public class MyPopupWindow extends PopupWindow implements View.OnClickListener {

    private onWXFriendClickListener friendClickListener;
    private onWXFriendGroupClickListener friendGroupClickListener;

    public MyPopupWindow(Activity context, onWXFriendClickListener friendClickListener,
                         onWXFriendGroupClickListener friendGroupClickListener) {
        // The final true makes the window focusable, so it takes touches and the back key.
        super(LayoutInflater.from(context).inflate(R.layout.core_popup_share, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.friendClickListener = friendClickListener;
        this.friendGroupClickListener = friendGroupClickListener;
        View view = getContentView();
        view.findViewById(R.id.tvWXFriend).setOnClickListener(this);
        view.findViewById(R.id.tvWXFriendGroup).setOnClickListener(this);
        view.findViewById(R.id.tvCancel).setOnClickListener(this);
        setOutsideTouchable(true);
        // Setting a fully transparent background together with outside touchability lets a tap
        // outside the window dismiss it.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.tvWXFriend) {
            // Neither callback is null-checked, so callers pass both.
            friendClickListener.onClick();
        } else if (v.getId() == R.id.tvWXFriendGroup) {
            friendGroupClickListener.onClick();
        }
    }

    public interface onWXFriendClickListener {
        void onClick();
    }

    public interface onWXFriendGroupClickListener {
        void onClick();
    }
}
