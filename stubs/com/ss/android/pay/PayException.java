// Stand-in for the maker's payment SDK: a payment that cannot start; carries the message the app shows.
package com.ss.android.pay;

public class PayException extends Exception {
    private final int mErrResId;

    public PayException(String message, int errResId) {
        super(message);
        mErrResId = errResId;
    }

    public int getErrResId() {
        return mErrResId;
    }
}
