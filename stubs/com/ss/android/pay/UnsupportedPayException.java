// Stand-in for the maker's payment SDK: the order asks for a payment way this build does not offer.
package com.ss.android.pay;

public class UnsupportedPayException extends PayException {
    public UnsupportedPayException(String message) {
        super(message, 0);
    }
}
