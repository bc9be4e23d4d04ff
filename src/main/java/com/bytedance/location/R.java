package com.bytedance.location;

public final class R {
    public static final class dimen {
        public static final int large_pad_min_height = 0x7f0700dd;
        public static final int large_pad_min_width = 0x7f0700de;
    }

    public static final class drawable {
        public static final int bg_slide_hint = 0x7f0200ee;
    }

    public static final class id {
        public static final int icon = 0x7f0d00f3;
        public static final int text = 0x7f0d0074;
    }

    public static final class layout {
        public static final int popup_toast = 0x7f04012f;
    }

    public static final class string {
        public static final int app_name = 0x7f0800d3;
        public static final int hours_ago = 0x7f080219;
        public static final int just_now = 0x7f08025f;
        public static final int key_external_derectory_device_parameter = 0x7f080260;
        public static final int minutes_ago = 0x7f0802a1;
        public static final int ss_error_api_error = 0x7f0803cb;
        public static final int ss_error_connect_timeout = 0x7f0803cc;
        public static final int ss_error_network_error = 0x7f0803ce;
        public static final int ss_error_network_timeout = 0x7f0803cf;
        public static final int ss_error_no_connections = 0x7f0803d0;
        public static final int ss_error_server_error = 0x7f0803d2;
        public static final int ss_error_service_unavailable = 0x7f0803d3;
        public static final int ss_error_unknown = 0x7f0803d4;
    }

    public static final class style {
        public static final int ss_popup_toast_layout = 0x7f0901eb;
        public static final int ss_popup_toast_text = 0x7f0901ec;
    }
}
