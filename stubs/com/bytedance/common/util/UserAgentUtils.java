// Stand-in for the maker's utility library: the system WebView's user agent.
package com.bytedance.common.util;

import android.content.Context;
import android.webkit.WebSettings;

public class UserAgentUtils {

    /**
     * The WebView's default user agent, or the VM's http.agent when no WebView answers.
     */
    public static String getDefaultUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Throwable t) {
            return System.getProperty("http.agent");
        }
    }
}
