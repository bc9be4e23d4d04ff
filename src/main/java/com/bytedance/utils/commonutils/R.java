package com.bytedance.utils.commonutils;

public final class R {

    public static final class dimen {
        public static final int large_pad_min_height;
        public static final int large_pad_min_width;

        static {
            large_pad_min_height = 2131165405;
            large_pad_min_width = 2131165406;
        }
    }

    public static final class layout {
        public static final int popup_toast;

        static {
            popup_toast = 2130968879;
        }
    }

    public static final class drawable {
        public static final int bg_slide_hint;

        static {
            bg_slide_hint = 2130837742;
        }
    }

    public static final class id {
        public static final int icon;
        public static final int text;

        static {
            icon = 2131558643;
            text = 2131558516;
        }
    }

    public static final class string {
        public static final int ss_error_server_error = 2131231698;
        public static final int ss_error_service_unavailable = 2131231699;
        public static final int ss_error_api_error = 2131231691;
        public static final int ss_error_network_timeout = 2131231695;
        public static final int ss_error_no_connections = 2131231696;
        public static final int just_now = 2131231327;
        public static final int minutes_ago = 2131231393;
        public static final int hours_ago = 2131231257;
        public static final int ss_error_unknown = 2131231700;
        public static final int ss_error_network_error = 2131231694;
        public static final int ss_error_connect_timeout = 2131231692;
    }

    public static final class style {
        public static final int ss_popup_toast_layout = 2131296747;
        public static final int ss_popup_toast_text = 2131296748;
    }

}
