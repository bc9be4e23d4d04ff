/*
 * Runs DownloadRunnables on a fixed-size pool and keeps a map from download id to runnable, so
 * downloads can be queried and canceled by id. Entries stay after a runnable finishes until
 * pruneInactive rebuilds the map with only live runnables. Pruning happens every 500 submissions
 * and before each cancel and getTaskIds.
 */
package com.ss.android.socialbase.downloader.thread;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

    private static ThreadPoolExecutor threadPool;
    private SparseArray<DownloadRunnable> runnables;
    private int submitCount = 0;


    public ThreadPoolManager(int max) {
        runnables = new SparseArray<>();
        // Core and maximum sizes are both max and the queue is unbounded, so at most max downloads
        // run and the rest wait; allowCoreThreadTimeOut lets idle threads exit after 60 seconds.
        threadPool = new ThreadPoolExecutor(max, max, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory("DownloadThreadPool-fixed", true));
        threadPool.allowCoreThreadTimeOut(true);
    }

    public void enqueue(DownloadRunnable runnable) {
        runnable.prepareDownload();
        synchronized (this) {
            // A later runnable with the same id replaces the earlier one in the map.
            runnables.put(runnable.getDownloadId(), runnable);
        }
        try {
            threadPool.execute(runnable);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            synchronized (this) {
                // Removed only if the id still maps to this runnable, so an entry a later enqueue
                // stored under the same id is kept.
                if (runnables.get(runnable.getDownloadId()) == runnable) {
                    runnables.remove(runnable.getDownloadId());
                }
            }
        }
        // every 500 submissions, drop runnables that are no longer alive
        if (submitCount >= 500) {
            pruneInactive();
            submitCount = 0;
        } else {
            submitCount++;
        }
    }

    private synchronized void pruneInactive() {
        SparseArray<DownloadRunnable> temp = new SparseArray<>();
        DownloadRunnable runnable;
        int size = runnables.size();
        int key;
        for (int i = 0; i < size; i++) {
            key = runnables.keyAt(i);
            runnable = runnables.get(key);
            if (runnable.isAlive()) {
                temp.put(key, runnable);
            }
        }
        runnables = temp;
    }

    public synchronized boolean isRunning(int id) {
        if (runnables == null || runnables.size() <= 0) {
            return false;
        }
        DownloadRunnable runnable = runnables.get(id);
        // True only when an entry exists for id and its runnable is alive.
        return !(runnable == null || !runnable.isAlive());
    }


    public void cancel(int id) {
        pruneInactive();
        synchronized (this) {
            DownloadRunnable runnable = runnables.get(id);
            if (runnable != null) {
                runnable.cancel();
                // remove takes the runnable off the executor queue if it has not started yet; a
                // running one stops through its own cancel.
                threadPool.remove(runnable);
            }
            runnables.remove(id);
        }
    }

    /**
     * Lists ids of the runnables still alive when pruning ran; empty when none are.
     */
    public synchronized List<Integer> getTaskIds() {
        pruneInactive();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < runnables.size(); i++) {
            DownloadRunnable temp = runnables.get(runnables.keyAt(i));
            if (temp != null) {
                ids.add(temp.getDownloadId());
            }
        }
        return ids;
    }
}
