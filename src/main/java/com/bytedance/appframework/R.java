package com.bytedance.appframework;

public final class R {

    public final static class id {
        public static final int content_view_wrapper = 2131558414;
    }

    public final static class attr {
        public static final int auto_aspectRatio = 2130772180;
    }

    public final static class styleable {
        public static final int[] AutoLayout_Layout = {2130772180};
        public static final int AutoLayout_Layout_auto_aspectRatio = 0;
    }

    public final static class mipmap {
        public static final int ic_launcher = 2130903040;
    }

    public final static class string {
        public static final int app_name = 2131230931;
    }
}
