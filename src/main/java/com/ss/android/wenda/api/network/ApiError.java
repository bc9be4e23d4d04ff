/*
 * An exception carrying a numeric error code and a tip string, which also serves as its message.
 */
package com.ss.android.wenda.api.network;

public class ApiError extends Exception {
    public final int mErrorCode;
    public final String mErrorTips;

    public ApiError(int errorCode, String errorTips) {
        super(errorTips);
        mErrorCode = errorCode;
        mErrorTips = errorTips;
    }
}
