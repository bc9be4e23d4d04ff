/*
 * Tracks a task's lifecycle (active, then cancelled or finished) in one volatile int, and keeps a
 * set of urls the task has chosen to skip.
 */
package com.ralvotix.proxyserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

abstract class CancellableTask {
    private final Set<String> excludedUrls = new HashSet<>();
    /**
     * Volatile, so a cancel from another thread is seen by the worker's next isCancelled check;
     * the last call to cancel or finish wins.
     */
    private volatile int state = STATE_ACTIVE;

    private static final int STATE_ACTIVE = 0;
    private static final int STATE_CANCELLED = 1;
    private static final int STATE_FINISHED = 2;

    public void cancel() {
        state = STATE_CANCELLED;
    }

    public boolean isCancelled() {
        return state == STATE_CANCELLED;
    }

    protected void finish() {
        state = STATE_FINISHED;
    }

    public boolean isFinished() {
        return state == STATE_FINISHED;
    }

    protected boolean isExcluded(String url) {
        return excludedUrls.contains(url);
    }

    protected void exclude(String url) {
        excludedUrls.add(url);
    }

    /**
     * Null or empty input is returned as is; otherwise a new list keeps order and drops excluded
     * urls, e.g. [a, b, c] with b excluded gives [a, c].
     */
    protected List<String> filterExcluded(List<String> srcList) {
        if (srcList == null || srcList.isEmpty())
            return srcList;

        List<String> list = new ArrayList<>(srcList.size());
        for (String url : srcList) {
            if (!isExcluded(url))
                list.add(url);
        }
        return list;
    }
}
