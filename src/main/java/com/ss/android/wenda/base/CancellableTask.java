/*
 * Contract for queued work: runnable, with a priority and cancellation.
 */
package com.ss.android.wenda.base;

/**
 * 可以取消的任务
 */

public interface CancellableTask extends Runnable {

    int getPriority();

    void cancel();
}
