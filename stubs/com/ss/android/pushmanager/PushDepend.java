// Stand-in for the maker's push SDK: what the push side asks of the app.
package com.ss.android.pushmanager;

import android.content.Context;
import android.util.Pair;

import com.ss.android.message.PushMessageHelper;

import org.json.JSONObject;

public interface PushDepend {
    void initMonitor(Context context);

    String getTtnetString(Context context, String key);

    void onEvent(Context context, String category, String tag, String label, long value, long extValue, JSONObject extJson);

    Pair<String, String> getFirstPushAppKeys();

    Pair<String, String> getSecondPushAppKeys();

    Pair<String, String> getThirdPushAppKeys();

    Pair<String, String> getFourthPushAppKeys();

    int checkHttpError(Throwable t, String[] previousCode);

    void sendMonitorLog(Context context, String logType, JSONObject json);

    String getSessionKey();

    PushMessageHelper getMessageHelper();

    void handleUnhandledNotificationClick(Context context, int type, String obj, int from, String extra);

    void onEventV3(String event, JSONObject json);
}
