package com.bytedance.article.common.monitor;

import com.ss.android.common.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the outcome of image and API requests. No monitoring server is rebuilt, so each report
 * goes to AppLog's local log as a misc log of type "monitor".
 */
public class MonitorReporter {
    private static final MonitorReporter sInstance = new MonitorReporter();

    public static MonitorReporter getInstance() {
        return sInstance;
    }

    public void report(String url, int status, String checkUrl, long startTime, JSONObject logData) {
        JSONObject log = new JSONObject();
        try {
            log.put("monitor_type", "api");
            log.putOpt("url", url);
            log.put("status", status);
            log.putOpt("check_url", checkUrl);
            log.put("duration", System.currentTimeMillis() - startTime);
            log.putOpt("extra", logData);
        } catch (JSONException ignored) {
        }
        AppLog.recordMiscLog(null, "monitor", log);
    }
}
