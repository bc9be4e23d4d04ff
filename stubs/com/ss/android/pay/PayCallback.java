// Stand-in for the maker's payment SDK: told how a payment ended.
package com.ss.android.pay;

public interface PayCallback {
    void onPayResult(int payType, String code);
}
