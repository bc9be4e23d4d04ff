// Stand-in for the maker's APM SDK: no monitoring server is rebuilt, so the agent keeps its configuration and writes its start to the local AppLog.
package com.bytedance.apm;

import android.content.Context;

import com.bytedance.apm.config.ApmInitConfig;
import com.bytedance.apm.config.ApmStartConfig;
import com.ss.android.common.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ApmAgent {
    private static final ApmAgent sInstance = new ApmAgent();

    private Context mContext;
    private ApmInitConfig mInitConfig;
    private ApmStartConfig mStartConfig;

    public static ApmAgent getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context, ApmInitConfig config) {
        mContext = context != null ? context.getApplicationContext() : null;
        mInitConfig = config;
    }

    /**
     * Only an initialised agent starts; the start and its header go to the local log.
     */
    public synchronized void start(ApmStartConfig config) {
        if (mInitConfig == null || config == null) {
            return;
        }
        mStartConfig = config;
        JSONObject log = new JSONObject();
        try {
            log.put("monitor_type", "apm_start");
            log.put("header", config.getHeader());
            if (config.getDynamicParams() != null) {
                log.put("session_id", config.getDynamicParams().getSessionId());
            }
        } catch (JSONException ignored) {
        }
        AppLog.recordMiscLog(mContext, "monitor", log);
    }
}
