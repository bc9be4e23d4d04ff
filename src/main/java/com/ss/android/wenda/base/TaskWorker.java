/*
 * Worker thread that takes tasks from the shared queue one at a time and runs each of them on
 * itself.
 */
package com.ss.android.wenda.base;

import java.util.concurrent.BlockingQueue;

class TaskWorker extends Thread {

    private boolean stopped;
    private BlockingQueue<CancellableTask> taskQueue;

    TaskWorker(BlockingQueue<CancellableTask> taskQueue) {
        this.taskQueue = taskQueue;
    }

    @Override
    public void run() {
        super.run();
        while (!stopped) {
            try {
                // take() blocks until a task arrives; an interrupt is printed and the loop
                // continues.
                taskQueue.take().run();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
