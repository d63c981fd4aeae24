package com.syrabex.shortcut2;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int colorAccent=0x7f040002;
        public static final int colorPrimary=0x7f040000;
        public static final int colorPrimaryDark=0x7f040001;
        public static final int color_tm=0x7f040003;
    }
    public static final class drawable {
        public static final int ic_file=0x7f020000;
        public static final int ic_file_document=0x7f020001;
        public static final int ic_file_image=0x7f020002;
        public static final int ic_file_music=0x7f020003;
        public static final int ic_file_video=0x7f020004;
        public static final int ic_launch=0x7f020005;
        public static final int ic_reply=0x7f020006;
    }
    public static final class id {
        public static final int activitymainTextView1=0x7f070000;
        public static final int dialogEditText1=0x7f070004;
        public static final int dialogImageView1=0x7f070003;
        public static final int discuss=0x7f070001;
        public static final int hidebutton=0x7f070002;
        public static final int shareImageView1=0x7f070006;
        public static final int shareTextView1=0x7f070005;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int dialog=0x7f030001;
        public static final int share=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int AppTheme=0x7f060000;
        public static final int wh=0x7f060001;
    }
}
