/*
 * Runs the subclass's runTask after lowering the current thread's priority to 10, Android's
 * background level.
 */
package com.ss.android.wenda.api.network;

import android.os.Process;

import com.bytedance.frameworks.core.thread.TTRunnable;

/**
 * 线程优先级设置为10的任务
 */
public abstract class PriorityTask extends TTRunnable {

    @Override
    public void run() {
        Process.setThreadPriority(10);
        runTask();
    }

    protected abstract void runTask();

}
