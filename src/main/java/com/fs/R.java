package com.fs;

public final class R {
    public static final class drawable {
        public static final int bt_bg = 2130837566;
        public static final int ic_launcher = 2130837569;
    }
    public static final class id {
        public static final int menu_settings = 2131493006;
        public static final int bt_closeLight = 2131492948;
    }
    public static final class layout {
        public static final int alert = 2130968603;
    }
    public static final class menu {
        public static final int activity_main = 2131558400;
    }
    public static final class string {
        public static final int bt_name = 2131099664;
        public static final int app_name = 2131099662;
        public static final int menu_settings = 2131099696;
        public static final int hello_world = 2131099672;
        public static final int message = 2131099674;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131230723;
        public static final int AppTheme = 2131230840;
    }
}
