/*
 * Keeps one JSON log per key from begin until end, and end writes it to the system log if anything
 * was recorded. Counters grow through add, and single values are overwritten through put. Both do
 * nothing for a key that was not begun or has already ended, so anything recorded before begin is
 * silently dropped. All access to the shared map goes through synchronized static methods.
 */
package com.ralvotix.proxyserver;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One log per key (a video's cache key, or the server's own key) between begin and end: counters
 * and values recorded on the way, written to the system log as JSON when it ends.
 */
class ProxyLogger {
    private static final Map<String, JSONObject> logs = new HashMap<>();

    static synchronized void begin(String key) {
        // A second begin for the same key keeps the existing log rather than resetting its
        // counters.
        if (key != null && !logs.containsKey(key)) {
            logs.put(key, new JSONObject());
        }
    }

    static synchronized void end(String key) {
        JSONObject log = key != null ? logs.remove(key) : null;
        // A log with no entries is dropped without output.
        if (log != null && log.length() > 0) {
            Log.i(ProxyServer.TAG, key + " " + log);
        }
    }

    /**
     * How the key was used (for example 2: handed out as a proxied url).
     */
    static void record(String key, int type) {
        put(key, "type", type);
    }

    static void recordState(String key, int state) {
        put(key, "state", state);
    }

    static void recordError(String key) {
        add(key, "error", 1);
    }

    static void recordIoError(String key) {
        add(key, "io_error", 1);
    }

    static void recordNoPort(String key) {
        add(key, "no_port", 1);
    }

    static void recordAcceptError(String key) {
        add(key, "accept_error", 1);
    }

    static void addBytes(String key, int bytes) {
        add(key, "bytes", bytes);
    }

    static void addRequests(String key, int requests) {
        add(key, "requests", requests);
    }

    static void recordSpeed(String key, float speed) {
        put(key, "speed", speed);
    }

    static void recordTimeout(String key) {
        add(key, "timeout", 1);
    }

    static void recordUnknownHost(String key) {
        add(key, "unknown_host", 1);
    }

    static void recordSocketError(String key) {
        add(key, "socket_error", 1);
    }

    static void recordHttpError(String key, int code) {
        add(key, "http_error", 1);
        put(key, "http_code", code);
    }

    private static synchronized void add(String key, String name, long count) {
        JSONObject log = key != null ? logs.get(key) : null;
        // A zero count returns early, so adding 0 never puts a name with value 0 into the log.
        if (log == null || count == 0) {
            return;
        }
        try {
            // optLong gives 0 for a missing name, so the first add stores the count itself: two
            // calls with 100 and then 50 bytes leave bytes at 150.
            log.put(name, log.optLong(name) + count);
        } catch (JSONException ignored) {
        }
    }

    private static synchronized void put(String key, String name, Object value) {
        JSONObject log = key != null ? logs.get(key) : null;
        if (log == null) {
            return;
        }
        try {
            log.put(name, value);
        } catch (JSONException ignored) {
        }
    }
}
