// Stand-in for the maker's plugin download SDK: remembers the network kind for plugin downloads.
package com.ss.android.saveu.plugin;

import android.content.Context;

public class PluginNetworkManager {
    private static volatile PluginNetworkManager sInstance;
    private volatile boolean mWifi;

    public static PluginNetworkManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PluginNetworkManager.class) {
                if (sInstance == null) {
                    sInstance = new PluginNetworkManager();
                }
            }
        }
        return sInstance;
    }

    public void onNetworkChanged(boolean isWifi) {
        mWifi = isWifi;
    }
}
