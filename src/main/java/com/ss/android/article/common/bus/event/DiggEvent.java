/*
 * Carries one digg change for a data item: user and anonymous digg counts plus the digg state.
 * Only mIsUpdateData is mutable, and the constructor sets it to true.
 */
package com.ss.android.article.common.bus.event;

public class DiggEvent {
    public final String mDataId;
    public final int mUserDiggCount;
    public final int mAnonymousDiggCount;
    public final boolean mIsDigg;
    public boolean mIsUpdateData;
    public DiggEvent(String dataId, int userDiggCount, int anonymousDiggCount, boolean digg) {
        mDataId = dataId;
        mUserDiggCount = userDiggCount;
        mAnonymousDiggCount = anonymousDiggCount;
        mIsDigg = digg;
        mIsUpdateData = true;
    }
}
