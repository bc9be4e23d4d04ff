/*
 * Posts JSON events to a host set at run time, while sending is switched on. putEvent checks the
 * switch, the event and the host on the caller's thread, then hands the POST to one background
 * thread, so events go out one at a time in the order they were put.
 */
package com.ss.android.common.util;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class EventsSender {
    private static final int MAX_RESPONSE_LENGTH = 8192;
    private static final EventsSender sInstance = new EventsSender();

    /**
     * A single daemon thread: queued posts run in order, and the thread does not keep the process
     * alive.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "EventsSender");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile boolean mSenderEnable;
    private volatile String mHost;

    public static EventsSender inst() {
        return sInstance;
    }

    public boolean isSenderEnable() {
        return mSenderEnable;
    }

    public void setSenderEnable(boolean enable) {
        mSenderEnable = enable;
    }

    public void setHost(String host) {
        mHost = host;
    }

    public void putEvent(final JSONObject event) {
        // The host is read once, so the task posts to the same host that passed the check, even if
        // setHost runs meanwhile.
        final String host = mHost;
        if (!mSenderEnable || event == null || TextUtils.isEmpty(host)) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String url = host.startsWith("http://") || host.startsWith("https://") ? host : "http://" + host;
                try {
                    // The event goes as uncompressed UTF-8 JSON; any failure is swallowed and the
                    // event is dropped, not retried.
                    NetworkUtils.executePost(MAX_RESPONSE_LENGTH, url, event.toString().getBytes("UTF-8"),
                            NetworkUtils.CompressType.NONE, "application/json; charset=utf-8");
                } catch (Exception ignored) {
                }
            }
        });
    }
}
