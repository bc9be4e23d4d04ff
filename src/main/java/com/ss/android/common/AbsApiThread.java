package com.ss.android.common;

import com.bytedance.frameworks.baselib.network.dispatcher.ApiThread;
import com.bytedance.frameworks.baselib.network.dispatcher.IRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A background api request of the app, with the helpers that read the server's JSON replies.
 */
public abstract class AbsApiThread extends ApiThread {

    public AbsApiThread() {
        this(null, IRequest.Priority.NORMAL);
    }

    public AbsApiThread(String name) {
        this(name, IRequest.Priority.NORMAL);
    }

    /**
     * immediate runs the request at once on its own thread instead of queueing it.
     */
    public AbsApiThread(boolean immediate) {
        this(null, immediate ? IRequest.Priority.IMMEDIATE : IRequest.Priority.NORMAL);
    }

    public AbsApiThread(String name, IRequest.Priority priority) {
        super(name, priority);
    }

    /**
     * A reply succeeds when its "message" is "success".
     */
    public static boolean isApiSuccess(JSONObject json) throws JSONException {
        return json != null && "success".equals(json.optString("message"));
    }

    public static boolean isApiSuccess(String response) throws JSONException {
        if (response == null || response.length() == 0) {
            return false;
        }
        return isApiSuccess(new JSONObject(response));
    }

    /**
     * Reads a flag sent as a boolean, a number (non-zero is true) or a string ("true", "false" or a
     * number); a missing or unreadable value gives fallback.
     */
    public static boolean optBoolean(JSONObject json, String name, boolean fallback) {
        if (json == null || name == null || !json.has(name)) {
            return fallback;
        }
        Object value = json.opt(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            if ("true".equalsIgnoreCase(text)) {
                return true;
            }
            if ("false".equalsIgnoreCase(text)) {
                return false;
            }
            try {
                return Integer.parseInt(text) != 0;
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
        return fallback;
    }

    public static boolean getHasMore(JSONObject json, boolean fallback) {
        return optBoolean(json, "has_more", fallback);
    }
}
