// Stand-in for the maker's push SDK: the app object that turns a received push into a notification.
package com.ss.android.message;

import android.content.Context;

public interface PushMessageHelper {
    void showNotification(Context context, String message, int from, String extra);
}
