// Stand-in for the maker's analytics SDK: the app channel, read once from the app and kept in
// preferences.
package com.ss.android.common.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ss.android.common.AppContext;

public class CustomChannelHandler {
    private static final String PREFS = "custom_channel";
    private static final String KEY_CHANNEL = "channel";
    private static volatile CustomChannelHandler sInstance;

    private final Context mContext;
    private volatile String mChannel;

    private CustomChannelHandler(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static CustomChannelHandler inst(Context context) {
        if (sInstance == null) {
            synchronized (CustomChannelHandler.class) {
                if (sInstance == null) {
                    sInstance = new CustomChannelHandler(context);
                }
            }
        }
        return sInstance;
    }

    public boolean hasGetChannels() {
        return !TextUtils.isEmpty(mChannel);
    }

    public void loadInfoFromSp() {
        mChannel = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CHANNEL, null);
    }

    public String getAppChannel(AppContext appContext) {
        if (TextUtils.isEmpty(mChannel) && appContext != null) {
            mChannel = appContext.getChannel();
            if (!TextUtils.isEmpty(mChannel)) {
                SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
                editor.putString(KEY_CHANNEL, mChannel).apply();
            }
        }
        return mChannel;
    }
}
