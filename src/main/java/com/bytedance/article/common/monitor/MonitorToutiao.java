package com.bytedance.article.common.monitor;

import com.ss.android.common.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Performance and error monitoring. No monitoring server is rebuilt, so every record goes to
 * AppLog's local log as a misc log of type "monitor", with the kind of record in "monitor_type".
 */
public class MonitorToutiao {
    private static volatile boolean sAppIsBackground;

    public static void setAppIsBackground(boolean isBackground) {
        sAppIsBackground = isBackground;
    }

    /**
     * status 0 is success; duration and extra may be null.
     */
    public static void monitorStatusAndDuration(String serviceName, int status, JSONObject duration, JSONObject extra) {
        JSONObject log = record("status_duration", serviceName);
        put(log, "status", status);
        put(log, "duration", duration);
        put(log, "extra", extra);
        send(log);
    }

    public static void monitorStatusRate(String serviceName, int status, JSONObject extra) {
        JSONObject log = record("status_rate", serviceName);
        put(log, "status", status);
        put(log, "extra", extra);
        send(log);
    }

    public static void monitorDuration(String serviceName, JSONObject duration, JSONObject extra) {
        JSONObject log = record("duration", serviceName);
        put(log, "duration", duration);
        put(log, "extra", extra);
        send(log);
    }

    public static void monitorLogSend(String logType, JSONObject log) {
        JSONObject record = record("log", logType);
        put(record, "log", log);
        send(record);
    }

    public static void monitorCommonLog(String logType, String serviceName, JSONObject log) {
        JSONObject record = record("common_log", serviceName);
        put(record, "log_type", logType);
        put(record, "log", log);
        send(record);
    }

    public static void monitorDirectOnTimer(String type, String key, float value) {
        JSONObject log = record("timer", type);
        put(log, "key", key);
        put(log, "value", value);
        send(log);
    }

    public static void monitorOnCount(String type, String key, float value) {
        JSONObject log = record("count", type);
        put(log, "key", key);
        put(log, "value", value);
        send(log);
    }

    public static void monitorPatch(String type, int sum, JSONObject extra) {
        JSONObject log = record("patch", type);
        put(log, "sum", sum);
        put(log, "extra", extra);
        send(log);
    }

    private static JSONObject record(String monitorType, String name) {
        JSONObject log = new JSONObject();
        put(log, "monitor_type", monitorType);
        put(log, "name", name);
        put(log, "background", sAppIsBackground);
        return log;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.putOpt(key, value);
        } catch (JSONException ignored) {
        }
    }

    private static void send(JSONObject log) {
        AppLog.recordMiscLog(null, "monitor", log);
    }
}
