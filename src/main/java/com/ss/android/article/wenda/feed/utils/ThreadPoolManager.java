/*
 * Keeps one ExecutorService per integer pool type in a process-wide singleton that the holder
 * class creates on first use. getExecutor returns the cached pool, or creates one when it is
 * missing or shut down: type 1 gets a fixed pool, 2 a single-thread executor and any other type a
 * cached pool. shutdownAll shuts each live pool but leaves it in the map, so the next getExecutor
 * for that type builds a fresh one.
 */
package com.ss.android.article.wenda.feed.utils;

import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 运用线程池作处理
 */

public class ThreadPoolManager {

    /**
     * SparseArray is not synchronized, so every access goes through the synchronized methods.
     */
    private SparseArray<ExecutorService> executors = new SparseArray<>();

    public static class ThreadPoolHolder {
        static ThreadPoolManager instance = new ThreadPoolManager();
    }

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstance() {
        return ThreadPoolHolder.instance;
    }

    /**
     * 获取指定类型的线程池，默认 3 个线程
     */
    public ExecutorService getExecutor(@ThreadPoolType int threadPoolType) {
        return getExecutor(threadPoolType, 3);
    }

    /**
     * 获取指定类型的线程池，不存在或已关闭时重新创建
     */
    public synchronized ExecutorService getExecutor(@ThreadPoolType int threadPoolType, int threadCount) {
        // A live pool is returned whatever threadCount is passed; the count only takes effect when
        // a type 1 pool is created or re-created.
        ExecutorService executorService = executors.get(threadPoolType);
        if (executorService == null || executorService.isTerminated()
                || executorService.isShutdown()) {
            switch (threadPoolType) {
                case 1: {
                    // 固定数量线程池
                    if (threadCount < 1) {
                        // Counts below 1, such as 0 or -2, fall back to 3 threads.
                        threadCount = 3;
                    }
                    executors.put(threadPoolType, Executors.newFixedThreadPool(threadCount));
                }
                break;
                case 2:
                    // 单线程串行执行
                    executors.put(threadPoolType, Executors.newSingleThreadExecutor());
                    break;
                default:
                    executors.put(threadPoolType, Executors.newCachedThreadPool());
                    break;
            }
            // Re-read after the put so the caller gets the pool just stored.
            executorService = executors.get(threadPoolType);
        }
        return executorService;
    }

    public synchronized void shutdownAll() {
        ExecutorService executorService;
        for (int i = 0; i < executors.size(); i++) {
            executorService = executors.valueAt(i);
            if (executorService != null && !executorService.isTerminated()
                    && !executorService.isShutdown()) {
                // shutdown lets already submitted tasks finish but rejects new ones, which is what
                // makes getExecutor replace the pool later.
                executorService.shutdown();
            }
        }
    }

    public @interface ThreadPoolType {
    }
}
