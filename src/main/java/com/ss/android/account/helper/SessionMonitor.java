/*
 * A lazily created singleton that reports invalid-session events to a status-rate monitor under
 * "tt_user_invalidateSession", and only while a user is logged in.
 */
package com.ss.android.account.helper;

import com.bytedance.article.common.monitor.MonitorToutiao;
import com.ss.android.account.SpipeData;
import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;

/**
 * 用于统一监控登录态的待发统计
 */
public class SessionMonitor {

    private static SessionMonitor instance;

    private SessionMonitor() {
    }

    public static SessionMonitor getInstance() {
        // Created on first use; the synchronized block guards creation when several threads call
        // at once.
        if (instance == null) {
            synchronized (SessionMonitor.class) {
                if (instance == null) {
                    instance = new SessionMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * 发送登录态失效监控
     * @param service 接口或者api名称
     * @param errorType 待发统计监控的errorType
     * @param method 事件名
     * @param responseCode 错误码
     * @param errorMsg 错误信息
     * @param responseBody 上报内容
     */
    public void reportInvalidSession(String service, int errorType, String method, int responseCode, String errorMsg, String responseBody) {
        // Any exception, from building the JSON or from the monitor, is swallowed so reporting
        // never disrupts the caller.
        try {
            // Logged-out calls send nothing, so the payload's isLogin is always true.
            if (SpipeData.getInstance().isLoggedIn()) {
                JSONObject obj = new JSONObject();
                obj.put("type", "user_account");
                obj.put("uid", SpipeData.getInstance().getUserId());
                obj.put("did", AppLog.getServerDeviceId());
                obj.put("api", service);
                obj.put("event", method);
                obj.put("errorCode", responseCode);
                obj.put("isLogin", true);
                obj.put("errorMsg", errorMsg);
                obj.put("content", responseBody);
                // errorType is passed as the status argument, and the JSON object carries the
                // details.
                MonitorToutiao.monitorStatusRate("tt_user_invalidateSession", errorType, obj);
            }
        } catch (Exception e) {
            // ignore
        }
    }

}
