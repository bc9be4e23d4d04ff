/*
 * Logs the throwable as a warning, then sends its text and full stack through MonitorToutiao as an
 * "ensure_not_reach_here" log. The no-argument form creates a fresh exception, so the stack shows
 * its caller.
 */
package com.bytedance.article.common.monitor.stack;

import android.util.Log;

import com.bytedance.article.common.monitor.MonitorToutiao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records code paths that should never run, with the stack that reached them.
 */
public class ExceptionMonitor {
    private static final String TAG = "ExceptionMonitor";

    public static void ensureNotReachHere() {
        ensureNotReachHere(new IllegalStateException("ensureNotReachHere"));
    }

    public static void ensureNotReachHere(Throwable t) {
        Log.w(TAG, "reached a path that should not run", t);
        JSONObject log = new JSONObject();
        try {
            // String.valueOf turns a null throwable into "null" instead of throwing.
            log.put("exception", String.valueOf(t));
            log.put("stack", Log.getStackTraceString(t));
        } catch (JSONException ignored) {
        }
        MonitorToutiao.monitorLogSend("ensure_not_reach_here", log);
    }
}
