package com.example.auto_layout_lib;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        public static final int layout_auto_textSizeBaseWidth=0x7f010013;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02004c;
    }
    public static final class id {
        public static final int action_settings=0x7f0701b7;
    }
    public static final class string {
        public static final int action_settings=0x7f090007;
        public static final int app_name=0x7f090006;
        public static final int hello_world=0x7f090008;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
    }
    public static final class styleable {
        public static final int AutoLayout_Layout_layout_auto_textSizeBaseWidth=0;
        public static final int[] AutoLayout_Layout={
            0x7f010013 };
    }
    public static final class menu {
        public static final int main=0x7f0e0010;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080005;
        public static final int activity_vertical_margin=0x7f080006;
    }
}
