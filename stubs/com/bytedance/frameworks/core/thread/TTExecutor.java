// Stand-in for the maker's thread library: the shared pools for network tasks and for other background tasks.
package com.bytedance.frameworks.core.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TTExecutor {
    private static volatile TTExecutor sInstance;

    private final ExecutorService mApiExecutor = newPool("tt-api", 4);
    private final ExecutorService mDefaultExecutor = newPool("tt-default", 2);

    public static TTExecutor getTTExecutor() {
        if (sInstance == null) {
            synchronized (TTExecutor.class) {
                if (sInstance == null) {
                    sInstance = new TTExecutor();
                }
            }
        }
        return sInstance;
    }

    public void executeApiTask(TTRunnable task) {
        if (task != null) {
            mApiExecutor.execute(task);
        }
    }

    public void executeDefaultTask(TTRunnable task) {
        if (task != null) {
            mDefaultExecutor.execute(task);
        }
    }

    private static ExecutorService newPool(final String name, int threads) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + mCount.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
