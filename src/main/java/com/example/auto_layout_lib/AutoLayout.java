/*
 * Scales a view tree to fit the screen. getScale gives the screen width in dp divided by a design
 * width, scale applies that ratio to one dimension, and auto walks an activity's content view,
 * scaling layout size, margins, padding and TextView text size. One shared instance keeps a weak
 * set of views already scaled, so a repeated call never scales a view twice but still reaches
 * children added since the last pass.
 */
package com.example.auto_layout_lib;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 按屏幕宽度与设计宽度的比例，缩放界面的尺寸、边距、内边距和文字大小
 */
public class AutoLayout {
    /**
     * 设计稿宽度（dp）
     */
    public static final int DESIGN_WIDTH = 360;

    private static AutoLayout instance;
    // 已缩放过的控件，不再缩放
    private Set<View> scaledViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    private AutoLayout() {
    }

    public static synchronized AutoLayout getInstance() {
        if (instance == null) {
            instance = new AutoLayout();
        }
        return instance;
    }

    /**
     * 屏宽（dp）与 baseWidth（dp）之比
     */
    public static float getScale(Context context, int baseWidth) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Screen width in dp divided by baseWidth. With a base of 360, 1080 px at density 3 is 360
        // dp, which gives 1.0; 1440 px at density 3.5 gives about 1.143.
        return dm.widthPixels / (baseWidth * dm.density);
    }

    public static int scale(int size, float scale) {
        // Only positive sizes change; they are rounded and never drop below 1, so 1 at scale 0.3
        // stays 1. Zero, MATCH_PARENT, WRAP_CONTENT and negative margins pass through unchanged.
        return size > 0 ? Math.max(1, Math.round(size * scale)) : size;
    }

    /**
     * 在 setContentView 之后调用
     */
    public void auto(Activity a) {
        // The walk starts at the content frame, so the window decor above it is left alone.
        View content = a.findViewById(android.R.id.content);
        float scale = getScale(a, DESIGN_WIDTH);
        L.e("auto " + a.getClass().getSimpleName() + " scale=" + scale);
        autoView(content, scale);
    }

    private void autoView(View view, float scale) {
        // add returns false for a view already scaled. That skips the view's own scaling but not
        // the walk into its children below.
        if (scaledViews.add(view)) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // AutoLinearLayout 的子项在加载时已缩放
            if (lp != null && !(lp instanceof AutoLinearLayout.LayoutParams)) {
                lp.width = scale(lp.width, scale);
                lp.height = scale(lp.height, scale);
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                    mlp.setMargins(scale(mlp.leftMargin, scale), scale(mlp.topMargin, scale),
                            scale(mlp.rightMargin, scale), scale(mlp.bottomMargin, scale));
                }
                view.setLayoutParams(lp);
            }
            view.setPadding(scale(view.getPaddingLeft(), scale), scale(view.getPaddingTop(), scale),
                    scale(view.getPaddingRight(), scale), scale(view.getPaddingBottom(), scale));
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                // Text size is read in px and set in px, so 16 px at scale 1.125 becomes 18 px.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * scale);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                autoView(group.getChildAt(i), scale);
            }
        }
    }
}
