package com.bytedance.common.newmedia.wschannel;

import android.content.Context;
import android.net.Uri;

/**
 * What the push channel needs from the app: its keys, and the settings (frontier_urls,
 * frontier_enabled, ws_apps) shared between its processes.
 */
public interface WsDepend {
    String getAppKey();

    int getPid();

    /**
     * Bytes shown for logs.
     */
    String bytesToString(byte[] data);

    Settings getSettings(Context context);

    /**
     * The uri observers are told on when the setting of that key changes.
     */
    Uri getSettingsUri(Context context, String key, Class<?> type);

    interface Settings {
        String getString(String key, String defValue);

        int getInt(String key, int defValue);

        void putString(String key, String value);
    }
}
