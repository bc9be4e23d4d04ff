// Stand-in for the maker's plugin runtime: sees the framework's activity-thread messages first.
package com.bytedance.frameworks.plugin;

import android.os.Message;

public interface ActivityThreadHInterceptor {
    /**
     * True consumes the message.
     */
    boolean intercept(Message msg);
}
