/*
 * Loads values by key on a small pool of daemon worker threads and delivers each result to the
 * proxy on the main thread. All shared state is guarded by the queue's monitor: loadData adds
 * requests and starts or wakes workers, workers wait on the same monitor for work, and pause and
 * resume flip a flag they check. A key stays in the pending map from loadData until its onLoaded
 * has been posted and run, which is what blocks duplicates. clearQueue drops only requests not yet
 * taken by a worker.
 */
package com.ss.android.common.load;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Loads values by key on worker threads and hands each result to the proxy on the main thread.
 * A key already waiting or loading is not queued twice. When the queue is full the oldest
 * request is dropped; with lifo the newest request is taken first.
 *
 * @param <K> key
 * @param <P> first parameter
 * @param <Q> second parameter
 * @param <E> extra, passed back untouched
 * @param <R> result
 */
public class AsyncLoader<K, P, Q, E, R> {

    public interface LoaderProxy<K, P, Q, E, R> {
        /**
         * Called on a worker thread; anything it throws is swallowed and null is delivered as the
         * result.
         */
        R doInBackground(K key, P param, Q param2);

        /**
         * Called on the main thread with the request's own parameters and extra.
         */
        void onLoaded(K key, P param, Q param2, E extra, R result);
    }

    private static final int DEFAULT_MAX_QUEUE = 16;
    private static final int DEFAULT_THREADS = 1;

    /**
     * At least 1; the oldest queued request is dropped once the queue holds more than this.
     */
    private final int mMaxQueue;
    /**
     * At least 1; threads are started lazily, one per loadData call, when no worker is idle.
     */
    private final int mThreadCount;
    private final LoaderProxy<K, P, Q, E, R> mProxy;
    private final boolean mLifo;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final LinkedList<Request> mQueue = new LinkedList<>();
    /**
     * Keys that are queued or loading; a key stays here until its onLoaded runs, so repeat calls
     * in between are ignored.
     */
    private final Map<K, Request> mPending = new HashMap<>();
    private final List<Thread> mWorkers = new ArrayList<>();
    /**
     * Number of workers blocked in wait, so loadData can wake one instead of starting a thread.
     */
    private int mIdleWorkers;
    private boolean mPaused;

    private class Request {
        final K key;
        final P param;
        final Q param2;
        final E extra;

        Request(K key, P param, Q param2, E extra) {
            this.key = key;
            this.param = param;
            this.param2 = param2;
            this.extra = extra;
        }
    }

    public AsyncLoader(LoaderProxy<K, P, Q, E, R> proxy) {
        this(DEFAULT_MAX_QUEUE, DEFAULT_THREADS, proxy);
    }

    public AsyncLoader(int maxQueue, int threadCount, LoaderProxy<K, P, Q, E, R> proxy) {
        this(maxQueue, threadCount, proxy, false);
    }

    public AsyncLoader(int maxQueue, int threadCount, LoaderProxy<K, P, Q, E, R> proxy, boolean lifo) {
        // Values below 1 are raised to 1, so 0 or negative arguments still give one queue slot and
        // one thread.
        mMaxQueue = Math.max(1, maxQueue);
        mThreadCount = Math.max(1, threadCount);
        mProxy = proxy;
        mLifo = lifo;
    }

    public void loadData(K key, P param, Q param2, E extra) {
        synchronized (mQueue) {
            // Any pending request for the key, queued or loading, makes this call a no-op, and its
            // extra is not delivered.
            if (mPending.containsKey(key)) {
                return;
            }
            Request request = new Request(key, param, param2, extra);
            mPending.put(key, request);
            mQueue.add(request);
            // The queue exceeds its limit by at most one, so only the head, the oldest request, is
            // dropped; with a limit of 2, A then B then C drops A. A dropped key is forgotten, so
            // it can be requested again.
            if (mQueue.size() > mMaxQueue) {
                Request dropped = mQueue.removeFirst();
                mPending.remove(dropped.key);
            }
            // When no worker is idle and all threads exist, the request waits until a busy worker
            // finishes and loops back.
            if (mIdleWorkers > 0) {
                mQueue.notify();
            } else if (mWorkers.size() < mThreadCount) {
                Thread worker = new Thread(new Worker(), "AsyncLoader-" + mWorkers.size());
                // Daemon threads don't keep the process alive; workers loop forever and are never
                // stopped.
                worker.setDaemon(true);
                mWorkers.add(worker);
                worker.start();
            }
        }
    }

    public void clearQueue() {
        synchronized (mQueue) {
            // Only queued requests lose their pending entry; requests already taken by a worker
            // stay pending until delivered.
            for (Request request : mQueue) {
                mPending.remove(request.key);
            }
            mQueue.clear();
        }
    }

    public void pause() {
        synchronized (mQueue) {
            // Workers check the flag only before taking a request, so loads already running still
            // finish and deliver.
            mPaused = true;
        }
    }

    public void resume() {
        synchronized (mQueue) {
            mPaused = false;
            // Wakes every waiting worker, since several may be able to take work at once.
            mQueue.notifyAll();
        }
    }

    private class Worker implements Runnable {
        @Override
        public void run() {
            while (true) {
                final Request request;
                synchronized (mQueue) {
                    // Also waits when the queue is non-empty but paused, so resume must call
                    // notifyAll.
                    while (mPaused || mQueue.isEmpty()) {
                        mIdleWorkers++;
                        try {
                            mQueue.wait();
                        } catch (InterruptedException e) {
                            // An interrupt ends this worker.
                            return;
                        } finally {
                            // The finally keeps the idle count correct even when the wait ends by
                            // interrupt.
                            mIdleWorkers--;
                        }
                    }
                    // With lifo the most recently queued request is served first, which favours
                    // the latest request when the queue backs up.
                    request = mLifo ? mQueue.removeLast() : mQueue.removeFirst();
                }
                R result = null;
                try {
                    result = mProxy.doInBackground(request.key, request.param, request.param2);
                } catch (Throwable ignored) {
                }
                final R loaded = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mQueue) {
                            // Clears the key only if the map still holds this very request, so a
                            // later request for the same key is left in place.
                            if (mPending.get(request.key) == request) {
                                mPending.remove(request.key);
                            }
                        }
                        // Runs after the pending entry is cleared, so onLoaded may request the
                        // same key again.
                        mProxy.onLoaded(request.key, request.param, request.param2, request.extra, loaded);
                    }
                });
            }
        }
    }
}
