package com.bytedance.article.common.impression;

import android.os.SystemClock;

import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Adds up the time between start and pause. A timer made with an event name logs that event with
 * its params and the total duration (ms) when stopped.
 */
public class ImpressionTimer {
    private final String eventName;
    private Map<String, String> params;
    private long segmentStart;
    private long accumulated;
    private boolean running;

    public ImpressionTimer() {
        this(null);
    }

    public ImpressionTimer(String eventName) {
        this.eventName = eventName;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void start() {
        if (!running) {
            segmentStart = SystemClock.elapsedRealtime();
            running = true;
        }
    }

    public void pause() {
        if (running) {
            accumulated += SystemClock.elapsedRealtime() - segmentStart;
            running = false;
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Returns the time counted so far and starts counting again from zero; a running timer keeps
     * running.
     */
    public long takeDuration() {
        long now = SystemClock.elapsedRealtime();
        long duration = accumulated;
        if (running) {
            duration += now - segmentStart;
            segmentStart = now;
        }
        accumulated = 0;
        return duration;
    }

    public void stop() {
        pause();
        long duration = takeDuration();
        if (eventName == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
            json.put("duration", duration);
        } catch (JSONException ignored) {
        }
        AppLogNewUtils.onEventV3(eventName, json);
    }
}
