/*
 * Square image view: it measures normally, then replaces the height with the measured width, so a
 * 300px-wide view is 300px tall whatever the height spec or the image asked for.
 */
package com.lorritra.mobilephone.syngenta.support.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 正方形图片：高度等于测得的宽度。
 */
public class SquareImageView_Width extends ImageView {

    public SquareImageView_Width(Context context) {
        super(context);
    }

    public SquareImageView_Width(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
