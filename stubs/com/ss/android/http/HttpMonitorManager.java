// Stand-in for the maker's network monitor: the local port a debug monitor listens on.
package com.ss.android.http;

import android.content.Context;

public class HttpMonitorManager {
    private static volatile HttpMonitorManager sInstance;
    private volatile int mMonitorPort;

    public static HttpMonitorManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (HttpMonitorManager.class) {
                if (sInstance == null) {
                    sInstance = new HttpMonitorManager();
                }
            }
        }
        return sInstance;
    }

    public void setMonitorPort(int port) {
        mMonitorPort = port;
    }
}
