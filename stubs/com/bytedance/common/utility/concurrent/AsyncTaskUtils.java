// Stand-in for the maker's utility library: runs AsyncTasks on the parallel pool.
package com.bytedance.common.utility.concurrent;

import android.os.AsyncTask;

public class AsyncTaskUtils {

    @SafeVarargs
    public static <Params, Progress, Result> void executeAsyncTask(AsyncTask<Params, Progress, Result> task,
            Params... params) {
        if (task != null) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
    }
}
