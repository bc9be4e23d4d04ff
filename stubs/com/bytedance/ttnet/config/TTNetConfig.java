// Stand-in for the maker's network library: the network settings the server sends, kept in preferences.
package com.bytedance.ttnet.config;

import android.content.Context;
import android.content.SharedPreferences;

public class TTNetConfig {
    private static final String PREFS_NAME = "ttnet_config";
    private static volatile TTNetConfig sInstance;

    /**
     * When on, https urls are sent as http.
     */
    public static boolean useHttp;

    private final SharedPreferences mPrefs;

    private TTNetConfig(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static TTNetConfig getInstance(Context context) {
        if (sInstance == null) {
            synchronized (TTNetConfig.class) {
                if (sInstance == null) {
                    sInstance = new TTNetConfig(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Makes sure the settings are loaded when an activity comes to the front.
     */
    public static void onActivityResume(Context context) {
        if (context != null) {
            getInstance(context);
        }
    }

    /**
     * The network library is on unless the settings turn it off.
     */
    public boolean isTTNetEnabled() {
        return mPrefs.getInt("ttnet_enabled", 1) > 0;
    }

    public boolean isTtnetEnabled() {
        return isTTNetEnabled();
    }

    public boolean isAppLogClosed() {
        return mPrefs.getInt("applog_closed", 0) > 0;
    }

    public boolean isEncryptSwitchOn() {
        return mPrefs.getInt("encrypt_switch", 0) > 0;
    }

    /**
     * The HTTP DNS settings as JSON text, or null.
     */
    public String getHttpDnsSettings() {
        return mPrefs.getString("http_dns_settings", null);
    }

    public String getConfig(String key) {
        return mPrefs.getString(key, null);
    }
}
