/*
 * Answer to a retry check: keep retrying, or stop and return.
 */
package com.ss.android.socialbase.downloader.exception;

public enum RetryCheckStatus {
    CONTINUE,
    RETURN
}
