/*
 * Keeps a bounded, timestamped in-memory queue of push event JSON objects in a process-wide
 * singleton. It hands them out as one JSON string, and doing so empties the queue. Adding and
 * draining both synchronize on the instance.
 */
package com.bytedance.article.common.utils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知推送日志收集工具类
 */
public class PushLogCollector {
    private static PushLogCollector instance = null;
    public ArrayList<JSONObject> pendingLogs = new ArrayList<JSONObject>();

    private PushLogCollector() {

    }

    public static PushLogCollector getInstance() {
        if (instance == null) {
            synchronized (PushLogCollector.class) {
                if (instance == null) {
                    instance = new PushLogCollector();
                }
            }
        }
        return instance;
    }

    public synchronized void addLog(JSONObject v3EventJson) {
        if (v3EventJson == null) {
            return;
        }
        // Drops the oldest entry once more than 20 are held, so the list stays at most 21 long. At
        // size 21, one entry is removed and the new one is added.
        if (pendingLogs.size() > 20) {
            pendingLogs.remove(0);
        }
        try {
            // The caller's object is modified in place and gains a pushLogTime key.
            v3EventJson.put("pushLogTime", formatTime(System.currentTimeMillis()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pendingLogs.add(v3EventJson);
    }

    /**
     * Returns "" when the queue is empty, else {"logs":[...]}, and clears the list. If serializing
     * fails, the list is still cleared and "" is returned.
     */
    public synchronized String drainLogs() {
        if (pendingLogs.size() == 0) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        try {
            JSONObject contentInfo = new JSONObject();
            contentInfo.put("logs", new JSONArray(pendingLogs));
            sb.append(contentInfo.toString());
        } catch (Throwable e) {
        }
        pendingLogs.clear();
        return sb.toString();
    }

    /**
     * Formats non-negative times as month-day hour:minute:second.millis in the default time zone.
     * Negative values become their plain number.
     */
    private static String formatTime(long timeinMills) {
        Calendar calendar = Calendar.getInstance();
        String time;
        if (timeinMills >= 0) {
            calendar.setTimeInMillis(timeinMills);
            time = String.format("%tm-%td %tH:%tM:%tS.%tL", calendar, calendar, calendar, calendar, calendar, calendar);
        } else {
            time = Long.toString(timeinMills);
        }
        return time;
    }
}
