package com.ss.android.newmedia.redbadge.cloud;

import android.content.Context;

/**
 * Reports badge events to the push server for the signed-in session; the session key is kept for
 * those reports.
 */
public class RedBadgeCloudSender {
    private static RedBadgeCloudSender sInstance;
    private volatile String mSessionKey;

    private RedBadgeCloudSender(Context context) {
    }

    public static synchronized RedBadgeCloudSender getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RedBadgeCloudSender(context);
        }
        return sInstance;
    }

    public void setSessionKey(String sessionKey) {
        mSessionKey = sessionKey;
    }
}
