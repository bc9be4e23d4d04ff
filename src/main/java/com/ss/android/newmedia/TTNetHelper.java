package com.ss.android.newmedia;

import android.content.Context;

import com.bytedance.ttnet.config.TTNetConfig;
import com.bytedance.ttnet.http.HttpRequestInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets up the network library for a process and copies a request's record into monitor logs.
 */
public class TTNetHelper {
    private static volatile boolean sInited;

    public static synchronized void init(Context context) {
        if (sInited) {
            return;
        }
        TTNetConfig.getInstance(context);
        HttpRequestInfo.init();
        sInited = true;
    }

    /**
     * Adds the request's server address and timings to logData; a null info adds nothing.
     */
    public static void fillNetInfo(HttpRequestInfo info, JSONObject logData) {
        if (info == null || logData == null) {
            return;
        }
        try {
            logData.putOpt("remote_ip", info.remoteIp);
            if (info.responseBackTime > 0) {
                logData.put("response_back_time", info.responseBackTime);
            }
            if (info.completeReadTime > 0) {
                logData.put("complete_read_time", info.completeReadTime);
            }
            if (info.extraInfo != null && info.extraInfo.length() > 0) {
                logData.put("extra_info", info.extraInfo);
            }
        } catch (JSONException ignored) {
        }
    }
}
