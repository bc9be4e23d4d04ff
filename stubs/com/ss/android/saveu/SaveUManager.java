// Stand-in for the maker's plugin/patch update SDK. Its update server is not rebuilt: settings are
// kept, a fetch finds nothing, and no patch is ever installed.
package com.ss.android.saveu;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;

public class SaveUManager {
    private static volatile SaveUManager sInstance;

    private final Context mContext;
    private volatile boolean mForceRefresh;
    private volatile long mCheckInterval;
    private volatile String mChannel;
    private volatile MonitorListener mMonitorListener;

    private SaveUManager(Context context) {
        mContext = context != null && context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static SaveUManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SaveUManager.class) {
                if (sInstance == null) {
                    sInstance = new SaveUManager(context);
                }
            }
        }
        return sInstance;
    }

    public void setForceRefresh(boolean forceRefresh) {
        mForceRefresh = forceRefresh;
    }

    public void setCheckInterval(long checkInterval) {
        mCheckInterval = checkInterval;
    }

    public void setChannel(String channel) {
        mChannel = channel;
    }

    public MonitorListener getMonitorListener() {
        return mMonitorListener;
    }

    public void setMonitorListener(MonitorListener listener) {
        mMonitorListener = listener;
    }

    /**
     * No update server answers here, so no patch or plugin is offered.
     */
    public void fetchSettings() {
        Log.d("SaveUManager", "no patch server; channel " + mChannel + ", force " + mForceRefresh);
    }

    /**
     * The installed patches: none.
     */
    public JSONArray getPatchList() {
        return new JSONArray();
    }

    public JSONArray getPatchInfo() {
        return new JSONArray();
    }
}
