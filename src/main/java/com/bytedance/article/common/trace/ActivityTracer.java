package com.bytedance.article.common.trace;

import com.bytedance.common.utility.Logger;

import java.util.ArrayDeque;

/**
 * Keeps the last main-thread framework messages seen (stop activity, service args ...), so a slow
 * start or an ANR can be traced back to them.
 */
public class ActivityTracer {
    private static final String TAG = "ActivityTracer";
    private static final int MAX_TRACES = 20;
    private static final ArrayDeque<String> sTraces = new ArrayDeque<>();

    public static void trace(String event) {
        synchronized (sTraces) {
            if (sTraces.size() >= MAX_TRACES) {
                sTraces.removeFirst();
            }
            sTraces.addLast(System.currentTimeMillis() + " " + event);
        }
        Logger.d(TAG, event);
    }
}
