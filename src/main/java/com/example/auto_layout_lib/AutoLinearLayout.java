/*
 * A LinearLayout whose children get their XML width, height and margins scaled by the
 * screen-to-design ratio as their LayoutParams are built. Children that set a text base width also
 * get their text scaled, once, at the first measure. Params from any other source are converted to
 * this type without scaling, and a flag in each params object stops the text from being scaled
 * again on later measures or after a copy.
 */
package com.example.auto_layout_lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 子项的尺寸和边距在加载时按屏宽缩放；设了 layout_auto_textSizeBaseWidth 的子项文字大小也缩放
 */
public class AutoLinearLayout extends LinearLayout {

    public AutoLinearLayout(Context context) {
        super(context);
    }

    public AutoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout editor preview is skipped, so it shows unscaled text.
        if (!isInEditMode()) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                // Text scaling waits for measure because the params constructor has no access to
                // the child view. It runs before super.onMeasure so that the new size is the one
                // measured.
                if (lp instanceof LayoutParams) {
                    ((LayoutParams) lp).autoTextSize(child);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Called during inflation with the child's XML attributes, which is where sizes and
        // margins get scaled.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        LinearLayout.LayoutParams lp = super.generateDefaultLayoutParams();
        return lp == null ? null : new LayoutParams(lp);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Copies without scaling, so params converted here keep their numbers as given.
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Any other params type fails this check, and the ViewGroup then converts it through
        // generateLayoutParams(p).
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {
        // 文字大小的设计宽度（dp），0 表示不缩放文字
        private int textSizeBaseWidth;
        /**
         * Set after the first text scaling and carried over by the copy constructor, so the scale
         * is applied only once.
         */
        private boolean textScaled;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.AutoLayout_Layout);
            // A missing attribute reads as 0, which means text is not scaled.
            textSizeBaseWidth = a.getInt(R.styleable.AutoLayout_Layout_layout_auto_textSizeBaseWidth, 0);
            a.recycle();
            float scale = AutoLayout.getScale(c, AutoLayout.DESIGN_WIDTH);
            width = AutoLayout.scale(width, scale);
            height = AutoLayout.scale(height, scale);
            setMargins(AutoLayout.scale(leftMargin, scale), AutoLayout.scale(topMargin, scale),
                    AutoLayout.scale(rightMargin, scale), AutoLayout.scale(bottomMargin, scale));
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            // The base copy takes only width and height, so margins, weight and gravity are copied
            // by hand below.
            super(source);
            if (source instanceof MarginLayoutParams) {
                MarginLayoutParams m = (MarginLayoutParams) source;
                setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
            }
            if (source instanceof LinearLayout.LayoutParams) {
                weight = ((LinearLayout.LayoutParams) source).weight;
                gravity = ((LinearLayout.LayoutParams) source).gravity;
            }
            if (source instanceof LayoutParams) {
                textSizeBaseWidth = ((LayoutParams) source).textSizeBaseWidth;
                textScaled = ((LayoutParams) source).textScaled;
            }
        }

        void autoTextSize(View child) {
            // Example: a base width of 320 on a 360 dp screen gives scale 1.125, so 16 px text
            // becomes 18 px. Children that are not TextViews are left alone.
            if (textSizeBaseWidth > 0 && !textScaled && child instanceof TextView) {
                TextView tv = (TextView) child;
                float scale = AutoLayout.getScale(child.getContext(), textSizeBaseWidth);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * scale);
                textScaled = true;
            }
        }
    }
}
