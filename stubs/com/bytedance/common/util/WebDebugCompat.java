// Stand-in for the maker's utility library: turning on WebView content debugging where the platform has it.
package com.bytedance.common.util;

import android.os.Build;
import android.webkit.WebView;

public class WebDebugCompat {

    public static void setDebugEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(enabled);
        }
    }
}
