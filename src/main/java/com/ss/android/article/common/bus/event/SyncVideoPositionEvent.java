/*
 * Carries one immutable flag, mNeedDelay, for receivers that sync a video position.
 */
package com.ss.android.article.common.bus.event;

public class SyncVideoPositionEvent {
    public final boolean mNeedDelay;

    public SyncVideoPositionEvent(boolean needDelay) {
        mNeedDelay = needDelay;
    }
}
