package com.ss.android.account.share.task;

/**
 * The older handlers' name for the executor's ShareCallback.
 */
public interface ShareCallback extends com.ss.android.account.share.executor.ShareCallback {
}
