// Stand-in for the maker's screen monitor: one visit of a screen, logged as enter, events and leave with the time stayed.
package com.bytedance.frameworks.core.screen;

import android.os.SystemClock;

import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class Screen {
    private final ScreenRecord mRecord;
    private long mStartTime;
    private long mEnterTime;
    private boolean mFinished;

    public Screen(ScreenRecord record) {
        mRecord = record;
    }

    public void start() {
        mStartTime = SystemClock.elapsedRealtime();
    }

    public boolean isFinished() {
        return mFinished;
    }

    public void enter(Map<String, String> context) {
        if (mFinished) {
            return;
        }
        mEnterTime = SystemClock.elapsedRealtime();
        JSONObject params = params(context);
        log("screen_enter", params);
    }

    public void leave(Map<String, String> context) {
        if (mFinished) {
            return;
        }
        mFinished = true;
        JSONObject params = params(context);
        try {
            long from = mEnterTime > 0 ? mEnterTime : mStartTime;
            params.put("stay_time", SystemClock.elapsedRealtime() - from);
        } catch (JSONException ignored) {
        }
        log("screen_leave", params);
    }

    public void sendEvent(EventParams eventParams) {
        if (eventParams == null || mFinished) {
            return;
        }
        JSONObject params = params(null);
        try {
            params.put("event_type", eventParams.mType);
            params.put("event_name", eventParams.mEventName);
        } catch (JSONException ignored) {
        }
        log("screen_event", params);
    }

    private JSONObject params(Map<String, String> context) {
        JSONObject params = new JSONObject();
        try {
            params.put("screen_name", mRecord.mScreenName);
            if (context != null) {
                for (Map.Entry<String, String> entry : context.entrySet()) {
                    params.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException ignored) {
        }
        return params;
    }

    private static void log(String event, JSONObject params) {
        AppLogNewUtils.onEventV3(event, params);
    }
}
