// Stand-in for the maker's utility library: runs work off the main thread on shared pools (network work on its own pool).
package com.bytedance.common.utility.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPlus implements Runnable {
    private static final ExecutorService sNetworkExecutor = Executors.newCachedThreadPool(newFactory("ThreadPlus-net-"));
    private static final ExecutorService sBackgroundExecutor = Executors.newCachedThreadPool(newFactory("ThreadPlus-"));

    private final Runnable mRunnable;
    private final String mName;
    private final boolean mIsNetworkTask;

    public ThreadPlus() {
        this(null, null, false);
    }

    public ThreadPlus(String name) {
        this(null, name, false);
    }

    public ThreadPlus(Runnable runnable, String name, boolean isNetworkTask) {
        mRunnable = runnable;
        mName = name;
        mIsNetworkTask = isNetworkTask;
    }

    public static void submitRunnable(Runnable runnable) {
        if (runnable != null) {
            sBackgroundExecutor.execute(runnable);
        }
    }

    public void start() {
        (mIsNetworkTask ? sNetworkExecutor : sBackgroundExecutor).execute(new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                String oldName = thread.getName();
                if (mName != null && mName.length() > 0) {
                    thread.setName(mName);
                }
                try {
                    ThreadPlus.this.run();
                } finally {
                    thread.setName(oldName);
                }
            }
        });
    }

    @Override
    public void run() {
        if (mRunnable != null) {
            mRunnable.run();
        }
    }

    private static ThreadFactory newFactory(final String prefix) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, prefix + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }
}
