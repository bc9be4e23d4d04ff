package com.ss.android.tea.applog;

public final class R {
    public static final class string {
        public static final int app_name = 2131230931;

        public static final int hours_ago = 2131231257;

        public static final int just_now = 2131231327;

        public static final int minutes_ago = 2131231393;
    }
}
