/*
 * Reports a DELETE or CHANGE of comments on the content named by mDataId, together with its
 * comment count.
 */
package com.ss.android.article.common.bus.event;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CommentChangeEvent {
    @IntDef({DELETE, CHANGE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {

    }
    public final static int DELETE = 1;
    public final static int CHANGE = 2;

    public final String mDataId;
    public final int mCommentCount;
    /**
     * Only mType is not final, so a receiver can reassign it.
     */
    public int mType;

    public CommentChangeEvent(String dataId, int commentCount, @Type int type) {
        mDataId = dataId;
        mCommentCount = commentCount;
        mType = type;
    }
}
