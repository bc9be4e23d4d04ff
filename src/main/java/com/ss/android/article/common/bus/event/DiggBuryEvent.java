/*
 * Reports a DIGG or BURY on the item named by mDataId, tagged with the screen it came from. It
 * also carries the user and anonymous digg counts and the item's resulting digg and bury flags.
 * All fields are final, so each event is a fixed snapshot.
 */
package com.ss.android.article.common.bus.event;

import android.support.annotation.IntDef;

public class DiggBuryEvent {

    /**
     * Neither annotation declares a Retention, so both default to CLASS retention. The values 0
     * and 1 appear in both ranges, so only lint stops a source from being passed as a type.
     */
    @IntDef({FEED, LIST, DETAIL, DYNAMIC_DETAIL, PROFILE, COMMENT})
    public @interface Source {}
    public static final int FEED = 0;
    public static final int LIST = 1;
    public static final int DETAIL = 2;
    public static final int DYNAMIC_DETAIL = 3;
    public static final int PROFILE = 4;
    public static final int COMMENT = 5;

    @IntDef({DIGG, BURY})
    public @interface Type {}
    public static final int DIGG = 0;
    public static final int BURY = 1;

    @Type
    public final int mType;
    @Source
    public final int mSource;
    public final String mDataId;
    public final int mUserDiggCount;
    public final int mAnonymousDiggCount;
    public final boolean mIsDigg;
    public final boolean mIsBury;

    public DiggBuryEvent(@Type int type, @Source int source, String dataId,
                         int userDiggCount, int anonymousDiggCount, boolean isDigg, boolean isBury){
        mType = type;
        mSource = source;
        mDataId = dataId;
        this.mUserDiggCount = userDiggCount;
        this.mAnonymousDiggCount = anonymousDiggCount;
        mIsDigg = isDigg;
        this.mIsBury = isBury;
    }
}
