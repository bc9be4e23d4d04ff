package com.ss.android.account.share.executor;

/**
 * Receives the result of a ShareAction2 on the main thread.
 */
public interface ShareCallback {
    void onResult(Object result);
}
