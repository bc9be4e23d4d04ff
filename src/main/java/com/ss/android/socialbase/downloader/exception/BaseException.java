/*
 * A checked exception carrying an integer error code. Built from a cause, it takes the cause's
 * message, or a null message for a null cause.
 */
package com.ss.android.socialbase.downloader.exception;

public class BaseException extends Exception {
    private final int errorCode;

    public BaseException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public BaseException(int errorCode, Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
