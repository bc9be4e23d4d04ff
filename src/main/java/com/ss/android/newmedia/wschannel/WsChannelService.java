/*
 * Supplies what the push channel's WsDepend asks for: the app name and aid from the AppContext
 * given to the first getInstance, hex text for bytes, and a Settings view over the shared
 * preferences file. Writes made through that view are committed and then announced on the key's
 * uri, the same uri FrontierManager notifies.
 */
package com.ss.android.newmedia.wschannel;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.bytedance.common.newmedia.wschannel.WsDepend;
import com.ss.android.common.AppContext;

/**
 * What the push channel needs from this app. Its settings live in one preferences file opened in
 * multi-process mode, so the channel's own process reads what the main process wrote; a change of
 * a key is announced on that key's uri.
 */
public class WsChannelService implements WsDepend {
    static final String PREFS_NAME = "ws_channel_settings";
    private static volatile WsChannelService sInstance;

    private final AppContext mAppContext;

    private WsChannelService(AppContext appContext) {
        mAppContext = appContext;
    }

    /**
     * Once the instance exists, later calls ignore their argument, so the first caller's
     * AppContext is the one kept.
     */
    public static WsChannelService getInstance(AppContext appContext) {
        if (sInstance == null) {
            synchronized (WsChannelService.class) {
                if (sInstance == null) {
                    sInstance = new WsChannelService(appContext);
                }
            }
        }
        return sInstance;
    }

    @Override
    public String getAppKey() {
        return mAppContext.getAppName();
    }

    @Override
    public int getPid() {
        return mAppContext.getAid();
    }

    @Override
    public String bytesToString(byte[] data) {
        if (data == null) {
            return "null";
        }
        // Each byte is masked to 0 to 255 and printed as two lowercase hex digits, so {0x0a,
        // (byte) 0xff} becomes 0aff; a null array gives the text null.
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    @Override
    public Settings getSettings(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        return new Settings() {
            @Override
            public String getString(String key, String defValue) {
                return prefs.getString(key, defValue);
            }

            @Override
            public int getInt(String key, int defValue) {
                return prefs.getInt(key, defValue);
            }

            @Override
            public void putString(String key, String value) {
                // commit is synchronous, so the value is saved before observers, possibly in
                // another process, are told to read it.
                prefs.edit().putString(key, value).commit();
                context.getContentResolver().notifyChange(getSettingsUri(context, key, String.class), null);
            }
        };
    }

    @Override
    public Uri getSettingsUri(Context context, String key, Class<?> type) {
        return Uri.parse("content://" + context.getPackageName() + ".wschannel.settings/" + key);
    }
}
