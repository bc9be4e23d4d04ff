/*
 * ShareHandlerHolder over Object adding only a private static monitor object.
 */
package com.ss.android.share.common.share.helper;

public class ShareLock extends com.ss.android.share.common.share.holder.ShareHandlerHolder<Object> {
    private static final Object LOCK = new Object();
}
