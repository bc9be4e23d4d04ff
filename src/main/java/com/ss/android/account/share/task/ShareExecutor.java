package com.ss.android.account.share.task;

/**
 * The older handlers' entry to the executor's ShareExecutor: the same worker thread and main
 * thread delivery.
 */
public class ShareExecutor {

    public static void execute(ShareTask task, ShareCallback callback) {
        com.ss.android.account.share.executor.ShareExecutor.execute(task, callback);
    }
}
