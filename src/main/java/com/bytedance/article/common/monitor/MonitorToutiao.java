package com.bytedance.article.common.monitor;

import com.bytedance.common.utility.JsonUtils;
import com.ss.android.common.applog.AppLog;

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
        send("status_duration", serviceName, "status", status, "duration", duration, "extra", extra);
    }

    public static void monitorStatusRate(String serviceName, int status, JSONObject extra) {
        send("status_rate", serviceName, "status", status, "extra", extra);
    }

    public static void monitorDuration(String serviceName, JSONObject duration, JSONObject extra) {
        send("duration", serviceName, "duration", duration, "extra", extra);
    }

    public static void monitorLogSend(String logType, JSONObject log) {
        send("log", logType, "log", log);
    }

    public static void monitorCommonLog(String logType, String serviceName, JSONObject log) {
        send("common_log", serviceName, "log_type", logType, "log", log);
    }

    public static void monitorDirectOnTimer(String type, String key, float value) {
        send("timer", type, "key", key, "value", value);
    }

    public static void monitorOnCount(String type, String key, float value) {
        send("count", type, "key", key, "value", value);
    }

    public static void monitorPatch(String type, int sum, JSONObject extra) {
        send("patch", type, "sum", sum, "extra", extra);
    }

    /**
     * fields are key, value pairs put after monitor_type, name and background.
     */
    private static void send(String monitorType, String name, Object... fields) {
        JSONObject log = new JSONObject();
        JsonUtils.put(log, "monitor_type", monitorType);
        JsonUtils.put(log, "name", name);
        JsonUtils.put(log, "background", sAppIsBackground);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            JsonUtils.put(log, (String) fields[i], fields[i + 1]);
        }
        AppLog.recordMiscLog(null, "monitor", log);
    }
}
