package com.ss.android.account.share.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs provider queries and inserts one after another on a worker thread and hands each result
 * to its callback on the main thread. A throwing action reports null.
 */
public class ShareExecutor {
    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void execute(final ShareAction2 action, final ShareCallback callback) {
        sWorker.execute(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    result = action.call();
                } catch (Throwable t) {
                    result = null;
                }
                final Object answer = result;
                if (callback != null) {
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(answer);
                        }
                    });
                }
            }
        });
    }
}
