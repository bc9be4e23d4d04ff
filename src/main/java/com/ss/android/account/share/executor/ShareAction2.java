package com.ss.android.account.share.executor;

/**
 * Work on another app's account provider, run off the main thread by ShareExecutor.
 */
public interface ShareAction2 {
    Object call();
}
