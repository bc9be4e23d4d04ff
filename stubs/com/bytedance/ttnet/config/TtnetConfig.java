// Stand-in for the maker's network library: the debug switches of the network library.
package com.bytedance.ttnet.config;

import android.content.Context;
import android.content.SharedPreferences;

public class TtnetConfig {
    /**
     * When on, the client logs each request and its status.
     */
    public static boolean isDebug;

    private static volatile TtnetConfig sConfig;

    private final SharedPreferences mPrefs;

    private TtnetConfig(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences("ttnet_config", Context.MODE_PRIVATE);
    }

    public static TtnetConfig getConfig(Context context) {
        if (sConfig == null) {
            synchronized (TtnetConfig.class) {
                if (sConfig == null) {
                    sConfig = new TtnetConfig(context);
                }
            }
        }
        return sConfig;
    }

    public static TtnetConfig getInstance(Context context) {
        return getConfig(context);
    }

    /**
     * 1 turns the network library on, 0 off; kept in the settings TTNetConfig reads.
     */
    public void setMode(int mode) {
        mPrefs.edit().putInt("ttnet_enabled", mode).apply();
    }

    public boolean isHijackCaptureEnabled() {
        return mPrefs.getInt("hijack_capture_enabled", 0) > 0;
    }
}
