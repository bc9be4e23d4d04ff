package com.ss.android.article.base.feature.detail2.event;

/**
 * Posted on the message bus when a payment started from a web page has ended.
 */
public class PayCallbackEvent {
    public final int payType;

    public PayCallbackEvent(int payType) {
        this.payType = payType;
    }
}
