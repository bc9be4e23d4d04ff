// Stand-in for the maker's push SDK client; the push servers are not rebuilt, so nothing is sent.
package com.ss.android.pushmanager.client;

import android.content.Context;
import android.util.Log;

import com.ss.android.pushmanager.IAppPreferenceCallback;

import java.util.Map;

public class MessageAppManager {
    private static final String TAG = "MessageAppManager";
    private static final MessageAppManager sInstance = new MessageAppManager();

    public static MessageAppManager inst() {
        return sInstance;
    }

    private volatile IAppPreferenceCallback mPreferenceCallback;

    /**
     * Keeps the app's callback for the device id; with no push server nothing is registered.
     */
    public void initOnApplication(Context context, IAppPreferenceCallback callback) {
        mPreferenceCallback = callback;
        Log.i(TAG, "push client set up");
    }

    /**
     * Reports a push that was opened; with no push server it is only logged.
     */
    public void trackPush(Context context, int messageFrom, String messageExtra) {
        Log.i(TAG, "push opened from " + messageFrom + ": " + messageExtra);
    }

    public void handleAppLogUpdate(Context context, Map<String, String> appLogIds, boolean replace) {
        Log.d(TAG, "applog ids " + appLogIds);
    }

    public void handleAppLogUpdate(Context context, String allowPushList, Map<String, String> appLogIds) {
        Log.d(TAG, "applog ids " + appLogIds + ", allowed push " + allowPushList);
    }
}
