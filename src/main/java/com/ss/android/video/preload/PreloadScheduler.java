/*
 * Runs queued GetPlayUrlThread tasks one at a time: startNext starts the head task only when none
 * is marked running, and only restart clears that flag. PreloadManager calls restart after its
 * delayed schedule message.
 */
package com.ss.android.video.preload;

import com.ss.android.article.base.feature.video.GetPlayUrlThread;

import java.util.LinkedList;

public class PreloadScheduler {

    private boolean mRunning;

    private TaskQueue mQueue = new TaskQueue();

    public void startNext() {
        if (mRunning || mQueue.taskCount() <= 0) {
            return;
        }

        mRunning = true;
        GetPlayUrlThread next = mQueue.pollTask();
        next.start();
    }

    public void restart() {
        mRunning = false;
        startNext();
    }

    class TaskQueue {
        private LinkedList<GetPlayUrlThread> tasks = new LinkedList<GetPlayUrlThread>();

        public GetPlayUrlThread pollTask() {
            // removeFirst throws on an empty list, so startNext checks taskCount first.
            return tasks.removeFirst();
        }

        public int taskCount() {
            return tasks.size();
        }
    }
}
