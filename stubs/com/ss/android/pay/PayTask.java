// Stand-in for the maker's payment SDK: one payment order. No payment server is rebuilt, so a started payment ends unpaid.
package com.ss.android.pay;

public class PayTask {
    private static final String CODE_FAIL = "fail";

    private final int mPayType;
    private final PayCallback mCallback;

    PayTask(int payType, PayCallback callback) {
        mPayType = payType;
        mCallback = callback;
    }

    public void start() {
        if (mCallback != null) {
            mCallback.onPayResult(mPayType, CODE_FAIL);
        }
    }
}
