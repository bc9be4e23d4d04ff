/*
 * Reports network status and timing events for the feed, hot talk, list and detail flows through
 * MonitorToutiao (MonitorUtils for the detail total time), and logs them in debug mode. Feed, hot
 * talk and list timings follow a mark-then-report order: a mark method stores the current time in
 * a static field shared by all callers, and the matching monitor method measures elapsed time from
 * it. Detail timings take their start time as an argument instead. Error variants turn a Throwable
 * into a code and tips with getErrorCode and getErrorTips before reporting.
 */
package com.ss.android.article.wenda;

import android.text.TextUtils;

import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.article.common.utils.TestEnvUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.framwork.core.monitor.MonitorUtils;
import com.ss.android.article.base.util.JsonBuilder;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.wenda.api.network.ApiError;

import org.json.JSONObject;

public class WendaMonitorHelper {

    /**
     * Start timestamps in epoch milliseconds; the feed, hot talk and list refresh starts are set
     * by their mark methods and cleared to 0 by the matching time report.
     */
    private static long feedRefreshStart;
    private static long listRefreshStart;
    /**
     * listLoadStart and listEnterFrom are written together by markListLoadStart and cleared
     * together by monitorListLoadTotalTime.
     */
    private static long listLoadStart;
    private static String listEnterFrom;

    /**
     * Written by markDetailLoadStart and read by monitorDetailLoadTotalTime.
     */
    private static long detailLoadStart;
    private static String detailEnterFrom;

    private static long hotTalkRefreshStart;

    /**
     * actionType 0 selects the refresh event and 1 the load-more event; any other value leaves the
     * event name empty. Code 0 sends status 0 with no payload, and any other code sends status 1
     * with the code as a string and the tips.
     */
    public static void monitorFeedNetwork(int actionType, int code, String tips) {
        String eventName = "";
        if (actionType == 0) {
            eventName = "wenda_feed_refresh_network";
        } else if (actionType == 1) {
            eventName = "wenda_feed_loadmore_network";
        }

        if (code != 0) {
            JsonBuilder builder = new JsonBuilder();
            builder.put("error_code", String.valueOf(code));
            builder.put("error_tips", tips);
            MonitorToutiao.monitorStatusAndDuration(eventName, 1, builder.getJson(), null);
        } else {
            MonitorToutiao.monitorStatusAndDuration(eventName, 0, null, null);
        }
    }

    /**
     * A throwable that is not an ApiError is reported as code -1 with empty tips.
     */
    public static void monitorHotTalkRefreshError(Throwable t) {
        monitorHotTalkRefreshNetwork(getErrorCode(t), getErrorTips(t));
    }

    /**
     * Same status rule as monitorFeedNetwork but under a single fixed event name.
     */
    public static void monitorHotTalkRefreshNetwork(int code, String tips) {
        if (code != 0) {
            JsonBuilder builder = new JsonBuilder();
            builder.put("error_code", String.valueOf(code));
            builder.put("error_tips", tips);
            MonitorToutiao.monitorStatusAndDuration("wenda_hot_talk_refresh_network", 1, builder.getJson(), null);
        } else {
            MonitorToutiao.monitorStatusAndDuration("wenda_hot_talk_refresh_network", 0, null, null);
        }
    }

    public static void monitorFeedError(int actionType, Throwable t) {
        monitorFeedNetwork(actionType, getErrorCode(t), getErrorTips(t));
    }

    /**
     * Measures from the last markFeedRefreshStart. If no mark was made, feedRefreshStart is 0, so
     * the duration is the current epoch time, which monitorDuration drops for exceeding 10000 ms.
     */
    public static void monitorFeedRefreshTime(int actionType) {
        String eventName = "";
        if (actionType == 0) {
            eventName = "wenda_feed_refresh_time";
        } else if (actionType == 1) {
            eventName = "wenda_feed_loadmore_time";
        }

        long duration = System.currentTimeMillis() - feedRefreshStart;
        monitorDuration(eventName, "local_duration", duration);

        // The debug log window is strict: a duration of exactly 10000 ms is still sent by
        // monitorDuration but is not logged.
        if (TestEnvUtils.isDebugMode(AbsApplication.getInst())
                && 0 < duration
                && duration < 10 * 1000) {
            Logger.d("WendaMonitorHelper", eventName + ":\tlocal_duration = " + (System.currentTimeMillis() - feedRefreshStart));
        }

        // Clearing the start makes a repeated report without a new mark fall outside the 10000 ms
        // window, so it is dropped.
        feedRefreshStart = 0;
    }

    public static void monitorHotTalkRefreshTime() {
        long duration = System.currentTimeMillis() - hotTalkRefreshStart;
        monitorDuration("wenda_hot_talk_refresh_time", "local_duration", duration);

        if (TestEnvUtils.isDebugMode(AbsApplication.getInst())
                && 0 < duration
                && duration < 10 * 1000) {
            Logger.d("WendaMonitorHelper", "wenda_hot_talk_refresh_time:\tlocal_duration = " + (System.currentTimeMillis() - hotTalkRefreshStart));
        }

        hotTalkRefreshStart = 0;
    }

    /**
     * Unlike monitorFeedNetwork, the code and tips are attached on success too. The status is 0
     * for code 0 and 1 otherwise.
     */
    public static void monitorListNetwork(int actionType, int code, String tips) {
        String eventName = "";
        if (actionType == 0) {
            eventName = "wenda_list_refresh_network";
        } else if (actionType == 1) {
            eventName = "wenda_list_loadmore_network";
        }

        JsonBuilder builder = new JsonBuilder();
        builder.put("error_code", String.valueOf(code));
        builder.put("error_tips", tips);
        MonitorToutiao.monitorStatusAndDuration(eventName, code == 0 ? 0 : 1, builder.getJson(), null);

        if (TestEnvUtils.isDebugMode(AbsApplication.getInst())) {
            Logger.d("WendaMonitorHelper", eventName + ":\tstatus = " + (code == 0 ? 0 : 1) + "\terror_code = " + code + "\terror_tips = " + tips);
        }
    }

    public static void monitorListError(int actionType, Throwable throwable) {
        monitorListNetwork(actionType, getErrorCode(throwable), getErrorTips(throwable));
    }

    public static void monitorListRefreshTime(int actionType) {
        String eventName = "";
        if (actionType == 0) {
            eventName = "wenda_list_refresh_time";
        } else if (actionType == 1) {
            eventName = "wenda_list_loadmore_time";
        }

        long duration = System.currentTimeMillis() - listRefreshStart;
        monitorDuration(eventName, "local_duration", duration);

        if (TestEnvUtils.isDebugMode(AbsApplication.getInst())
                && 0 < duration
                && duration < 10 * 1000) {
            Logger.d("WendaMonitorHelper", eventName + ":\tlocal_duration = " + (System.currentTimeMillis() - listRefreshStart));
        }

        listRefreshStart = 0;
    }

    /**
     * Reports only when elapsed time is strictly between 0 and 10000 ms and an enter_from was
     * recorded. For example, a mark at 1000 and a report at 4500 send local_duration 3500. The
     * duration goes in the payload with status 0 rather than through monitorDuration.
     */
    public static void monitorListLoadTotalTime() {
        long duration = System.currentTimeMillis() - listLoadStart;
        if (0 < duration
                && duration < 10 * 1000
                && !TextUtils.isEmpty(listEnterFrom)) {
            JsonBuilder builder = new JsonBuilder();
            builder.put("local_duration", duration);
            builder.put("enter_from", listEnterFrom);
            MonitorToutiao.monitorStatusAndDuration("wenda_list_load_total_time", 0, builder.getJson(), null);

            if (TestEnvUtils.isDebugMode(AbsApplication.getInst())) {
                Logger.d("WendaMonitorHelper", "wenda_list_load_total_time:\tlocal_duration = " + duration
                        + "\tenter_from = " + listEnterFrom);
            }
        }

        // Both values are reset whether or not anything was sent, so each markListLoadStart yields
        // at most one report.
        listLoadStart = 0;
        listEnterFrom = "";
    }

    /**
     * The exception message goes in a separate object passed as the last argument; when throwable
     * is null, that object is sent empty.
     */
    public static void monitorDetailCdnNetwork(int code, String tips, Throwable throwable) {
        JsonBuilder builder = new JsonBuilder();
        builder.put("error_code", String.valueOf(code));
        builder.put("error_tips", tips);

        JsonBuilder errorBuilder = new JsonBuilder();
        if (throwable != null) {
            errorBuilder.put("exception", throwable.getMessage());
        }

        MonitorToutiao.monitorStatusAndDuration("wenda_detail_cdn_network", code == 0 ? 0 : 1, builder.getJson(), errorBuilder.getJson());

        if (TestEnvUtils.isDebugMode(AbsApplication.getInst())) {
            Logger.d("WendaMonitorHelper", "wenda_detail_cdn_network:\tstatus = " + (code == 0 ? 0 : 1)
                    + "\terror_code = " + code + "\terror_tips = " + tips);
        }
    }

    /**
     * cdnStart comes from the caller, so no static state is read or cleared here; the same holds
     * for the other detail timing methods.
     */
    public static void monitorDetailCdnTime(long cdnStart) {
        long duration = System.currentTimeMillis() - cdnStart;
        monitorDuration("wenda_detail_cdntime_network", "local_duration", duration);

        if (TestEnvUtils.isDebugMode(AbsApplication.getInst())
                && 0 < duration
                && duration < 10 * 1000) {
            Logger.d("WendaMonitorHelper", "wenda_detail_cdntime_network:\tlocal_duration = " + duration);
        }
    }


    public static void monitorDetailInfoNetwork(int code, String tips, Throwable throwable) {
        JsonBuilder builder = new JsonBuilder();
        builder.put("error_code", String.valueOf(code));
        builder.put("error_tips", tips);

        JsonBuilder errorBuilder = new JsonBuilder();
        if (throwable != null) {
            errorBuilder.put("exception", throwable.getMessage());
        }

        MonitorToutiao.monitorStatusAndDuration("wenda_detail_info_network", code == 0 ? 0 : 1, builder.getJson(), errorBuilder.getJson());

        if (TestEnvUtils.isDebugMode(AbsApplication.getInst())) {
            Logger.d("WendaMonitorHelper", "wenda_detail_info_network:\tstatus = " + (code == 0 ? 0 : 1)
                    + "\terror_code = " + code + "\terror_tips = " + tips);
        }
    }

    public static void monitorDetailInfoTime(long infoStart) {
        long duration = System.currentTimeMillis() - infoStart;
        monitorDuration("wenda_detail_info_time", "local_duration", duration);

        if (TestEnvUtils.isDebugMode(AbsApplication.getInst())
                && 0 < duration
                && duration < 10 * 1000) {
            Logger.d("WendaMonitorHelper", "wenda_detail_info_time:\tlocal_duration = " + (System.currentTimeMillis() - infoStart));
        }
    }

    public static void monitorDetailDomReadyTime(long domReadyStart) {
        long duration = System.currentTimeMillis() - domReadyStart;
        monitorDuration("wenda_detail_domready_time", "local_duration", duration);

        if (TestEnvUtils.isDebugMode(AbsApplication.getInst())
                && 0 < duration
                && duration < 10 * 1000) {
            Logger.d("WendaMonitorHelper", "wenda_detail_domready_time:\tlocal_duration = " + duration);
        }
    }

    /**
     * Empty tips are turned into null before being put, so empty and null tips are treated alike.
     */
    public static void monitorDetailSlideListNetwork(int code, String tips) {
        JsonBuilder builder = new JsonBuilder();
        if (TextUtils.isEmpty(tips)) {
            tips = null;
        }
        builder.put("error_code", String.valueOf(code));
        builder.put("error_tips", tips);

        MonitorToutiao.monitorStatusAndDuration("wenda_detail_slide_list_network", code == 0 ? 0 : 1, builder.getJson(), null);

        if (TestEnvUtils.isDebugMode(AbsApplication.getInst())) {
            Logger.d("WendaMonitorHelper", "wenda_detail_slide_list_network:\tstatus = " + (code == 0 ? 0 : 1)
                    + "\terror_code = " + code + "\terror_tips = " + tips);
        }
    }

    public static void monitorDetailSlideListError(Throwable t) {
        monitorDetailSlideListNetwork(getErrorCode(t), getErrorTips(t));
    }

    public static void monitorDetailSlideListTime(long slideListStart) {
        long duration = System.currentTimeMillis() - slideListStart;
        monitorDuration("wenda_detail_slide_list_time", "local_duration", duration);

        if (TestEnvUtils.isDebugMode(AbsApplication.getInst())
                && 0 < duration
                && duration < 10 * 1000) {
            Logger.d("WendaMonitorHelper", "wenda_detail_slide_list_time:\tlocal_duration = " + duration);
        }
    }

    /**
     * Uses a wider 30000 ms window than the other timings, reports through MonitorUtils, and logs
     * without a debug-mode check.
     */
    public static void monitorDetailLoadTotalTime() {
        long duration = System.currentTimeMillis() - detailLoadStart;
        if (0 < duration && duration < 30 * 1000 && !TextUtils.isEmpty(detailEnterFrom)) {
            JsonBuilder builder = new JsonBuilder();
            builder.put("local_duration", duration);
            builder.put("enter_from", detailEnterFrom);
            MonitorUtils.monitorStatusAndDuration("wenda_detail_load_total_time", 0, builder.getJson(), null);

            Logger.d("WendaMonitorHelper", "wenda_detail_load_total_time:\tlocal_duration = " + duration
                    + "\tenter_from = " + detailEnterFrom);
        }
    }


    public static void markFeedRefreshStart() {
        feedRefreshStart = System.currentTimeMillis();
    }

    public static void markHotTalkRefreshStart() {
        hotTalkRefreshStart = System.currentTimeMillis();
    }

    public static void markListRefreshStart() {
        listRefreshStart = System.currentTimeMillis();
    }

    public static void markListLoadStart(String enterFrom) {
        listLoadStart = System.currentTimeMillis();
        listEnterFrom = enterFrom;
    }

    public static void markDetailLoadStart(String enterFrom) {
        detailLoadStart = System.currentTimeMillis();
        detailEnterFrom = enterFrom;
    }


    /**
     * Returns the ApiError's code, or -1 for any other throwable, including null, since instanceof
     * is false for null.
     */
    public static int getErrorCode(Throwable throwable) {
        if (throwable instanceof ApiError) {
            ApiError error = (ApiError) throwable;
            return error.mErrorCode;
        }
        return -1;
    }

    /**
     * Always returns a non-null string: the ApiError's tips when non-empty, otherwise "" (also for
     * other throwables or null).
     */
    public static String getErrorTips(Throwable throwable) {
        if (throwable instanceof ApiError) {
            ApiError error = (ApiError) throwable;
            return TextUtils.isEmpty(error.mErrorTips)? "" : error.mErrorTips;
        }
        return "";
    }


    /**
     * Drops values below 0 or above 10000 ms. Both bounds are inclusive, so 0 and 10000 are sent.
     */
    public static void monitorDuration(String eventName, String key,
                                        long value) {
        if (value < 0 || value > 10000) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        // Any exception from building the JSON or from reporting is swallowed, so a monitoring
        // failure never reaches the caller.
        try {
            jsonObject.put(key, value);
            MonitorToutiao.monitorDuration(eventName, jsonObject, null);
        } catch (Exception e) {

        }
    }


}
