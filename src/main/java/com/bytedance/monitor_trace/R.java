package com.bytedance.monitor_trace;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f0800d3;
        public static final int hours_ago = 0x7f080219;
        public static final int just_now = 0x7f08025f;
        public static final int minutes_ago = 0x7f0802a1;
    }
}
