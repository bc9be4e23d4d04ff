package com.bytedance.common.plugin;

public final class R {
    public static final class string {
        public static final int app_name = 2131230931;
        public static final int hours_ago = 2131231257;
        public static final int just_now = 2131231327;
        public static final int minutes_ago = 2131231393;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131296260;
        public static final int AppTheme = 2131296423;
    }
}
