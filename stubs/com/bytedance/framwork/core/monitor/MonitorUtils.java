// Stand-in for the maker's monitor library: no monitoring server is rebuilt, so records go to the local AppLog as misc logs of type "monitor".
package com.bytedance.framwork.core.monitor;

import com.ss.android.common.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorUtils {

    public static void monitorStatusAndDuration(String serviceName, int status, JSONObject duration, JSONObject extra) {
        JSONObject log = new JSONObject();
        try {
            log.put("monitor_type", "status_duration");
            log.put("name", serviceName);
            log.put("status", status);
            log.putOpt("duration", duration);
            log.putOpt("extra", extra);
        } catch (JSONException ignored) {
        }
        AppLog.recordMiscLog(null, "monitor", log);
    }
}
