/*
 * Shows thumbnails as equal squares in rows of three and opens a full-screen viewer on tap.
 * setUrlList rebuilds one ImageView per thumbnail URL, capped at nine unless show-all was set
 * beforehand. onMeasure sizes every cell from the available width, and onLayout places each child
 * by its index. A tap shows the matching large URL, or the thumbnail URL when the large list is
 * shorter.
 */
package com.lorritra.mobilephone.syngenta.support.custom;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorritra.mobilephone.syngenta.support.common.DisplayUtil;
import com.lorritra.mobilephone.syngenta.support.common.ImageOptionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格图片：每行三张缩略图，点击显示对应的大图。isShowAll 为 false 时最多显示九张。
 */
public class NineGridTestLayout extends ViewGroup {

    private static final int COLUMNS = 3;
    private static final int MAX_COUNT = 9;

    /**
     * Read only inside setUrlList, so it must be set before the URLs for the cap to take effect.
     */
    private boolean isShowAll = false;
    private List<String> urlList = new ArrayList<String>();
    private List<String> bigUrlList = new ArrayList<String>();
    /**
     * Gap between cells in pixels, used both across and down; 4dp is converted once at
     * construction.
     */
    private int spacing;

    public NineGridTestLayout(Context context) {
        this(context, null);
    }

    public NineGridTestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = DisplayUtil.dip2px(context, 4);
    }

    public void setIsShowAll(boolean isShowAll) {
        this.isShowAll = isShowAll;
    }

    public void setUrlList(List<String> urlList, List<String> bigUrlList) {
        this.urlList = urlList;
        this.bigUrlList = bigUrlList;
        removeAllViews();
        // For 12 URLs, count is 12 with isShowAll and 9 without; the extra URLs get no view.
        int count = isShowAll ? urlList.size() : Math.min(urlList.size(), MAX_COUNT);
        for (int i = 0; i < count; i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int position = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageOptionUtil.setImageByUrl(imageView, urlList.get(i));
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBigImage(position);
                }
            });
            addView(imageView);
        }
        requestLayout();
    }

    private void showBigImage(int position) {
        // If bigUrlList has 3 entries and position 5 is tapped, the thumbnail URL at index 5 is
        // shown instead.
        String url = position < bigUrlList.size() ? bigUrlList.get(position) : urlList.get(position);
        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Tapping the full-screen image closes the viewer.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        ImageOptionUtil.setImageByUrl(imageView, url);
        dialog.show();
    }

    private int getCellSize(int width) {
        // Example: a width of 330px with no padding and 12px spacing gives (330 - 24) / 3 = 102px
        // per cell; integer division drops any remainder.
        return (width - getPaddingLeft() - getPaddingRight() - spacing * (COLUMNS - 1)) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = getCellSize(width);
        // Ceiling division: 7 children give (7 + 2) / 3 = 3 rows.
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        // A width smaller than padding plus gaps makes cell negative, so it is clamped to zero for
        // the spec.
        int cellSpec = MeasureSpec.makeMeasureSpec(Math.max(cell, 0), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        // Three rows of 102px with 12px spacing give 3*102 + 2*12 = 330 plus padding; with no
        // children the height is only the padding.
        int height = getPaddingTop() + getPaddingBottom() + (rows == 0 ? 0 : rows * cell + (rows - 1) * spacing);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cell size is recomputed from the laid-out width, so it matches onMeasure while the width
        // is unchanged.
        int cell = getCellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            // Child i goes to column i % 3 and row i / 3: index 4 lands in column 1 of row 1.
            int left = getPaddingLeft() + (i % COLUMNS) * (cell + spacing);
            int top = getPaddingTop() + (i / COLUMNS) * (cell + spacing);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
