// Stand-in for the maker's utility library: an HTTP request that failed, with its status code (0 when none came back).
package com.bytedance.common.utility;

public class CommonHttpException extends Exception {
    private final int mStatusCode;

    public CommonHttpException(int statusCode, String message) {
        super(message);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
