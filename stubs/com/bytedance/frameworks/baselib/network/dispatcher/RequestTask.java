// Stand-in for the maker's network library: a named task queued by priority on the request threads.
package com.bytedance.frameworks.baselib.network.dispatcher;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class RequestTask implements IRequest, Runnable, Comparable<RequestTask> {
    private static final AtomicLong SEQUENCE = new AtomicLong();
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "RequestTask-" + mCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    static {
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private final String mName;
    private final Priority mPriority;
    private final long mSequence = SEQUENCE.incrementAndGet();
    private volatile boolean mCanceled;

    public RequestTask(String name, Priority priority) {
        mName = name;
        mPriority = priority != null ? priority : Priority.NORMAL;
    }

    @Override
    public Priority getPriority() {
        return mPriority;
    }

    /**
     * IMMEDIATE runs at once on its own thread; the others wait on the shared threads, higher
     * priority first and then in the order started.
     */
    public void start() {
        if (mPriority == Priority.IMMEDIATE) {
            Thread thread = new Thread(this, mName != null ? mName : "RequestTask");
            thread.setDaemon(true);
            thread.start();
        } else {
            EXECUTOR.execute(this);
        }
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    @Override
    public void run() {
    }

    @Override
    public int compareTo(RequestTask other) {
        if (mPriority != other.mPriority) {
            return other.mPriority.ordinal() - mPriority.ordinal();
        }
        return Long.compare(mSequence, other.mSequence);
    }
}
