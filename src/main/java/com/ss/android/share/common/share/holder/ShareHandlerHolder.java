/*
 * Holds one ShareEventData in a static field shared by every subclass and type argument. It stays
 * set until clear or setHandler(null).
 */
package com.ss.android.share.common.share.holder;

import com.ss.android.share.common.share.event.ShareEventData;

/**
 * 持有外部用到的handler对象
 */
public abstract class ShareHandlerHolder<T> {

    protected static ShareEventData handler;

    public static ShareEventData getHandler() {
        return handler;
    }

    public static void setHandler(ShareEventData handler) {
        ShareHandlerHolder.handler = handler;
    }

    public static void clear() {
        handler = null;
    }
}
