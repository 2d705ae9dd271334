/*
 * Bottom dialog for choosing a photo source. showMenu shows the menu layout and hides the title
 * when it is null or empty. All three items share one listener, which closes the dialog and,
 * unless cancel was tapped, passes the tapped view's id to the callback.
 */
package com.lorritra.mobilephone.syngenta.support.images;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.common.DialogUtil;

/**
 * 选择图片来源的底部菜单：拍照、相册、取消；选中后以所点控件的 id（R.id.tvCamera / R.id.tvAlbum）回调。
 */
public class GetPhotoMenu {

    /**
     * @param title 菜单标题，为 null 时不显示
     */
    public static void showMenu(Activity activity, final MenuSelected callback, String title) {
        final Dialog dialog = DialogUtil.showBottomDialog(activity, R.layout.core_photo_menu);
        TextView tvMenuTitle = dialog.findViewById(R.id.tvMenuTitle);
        if (TextUtils.isEmpty(title)) {
            tvMenuTitle.setVisibility(View.GONE);
        } else {
            tvMenuTitle.setText(title);
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancel only closes the dialog; camera and album report R.id.tvCamera or
                // R.id.tvAlbum, which callers compare against.
                if (v.getId() != R.id.tvCancel) {
                    callback.onClick(v.getId());
                }
            }
        };
        dialog.findViewById(R.id.tvCamera).setOnClickListener(listener);
        dialog.findViewById(R.id.tvAlbum).setOnClickListener(listener);
        dialog.findViewById(R.id.tvCancel).setOnClickListener(listener);
    }

    /**
     * whichButton is a view id, not a position in the menu.
     */
    public interface MenuSelected {
        void onClick(int whichButton);
    }
}
