/*
 * Immutable bundle of a group id, a Comment and a Repost. All three are set once in the
 * constructor for receivers to read together.
 */
package com.ss.android.article.common.bus.event;

import com.ss.android.wenda.api.entity.common.Comment;
import com.ss.android.wenda.api.entity.repost.Repost;

public class RepostCommentEvent {
    public final String mGroupId;
    public final Comment mComment;
    public final Repost mRepost;

    public RepostCommentEvent(String groupId, Comment comment, Repost repost) {
        mGroupId = groupId;
        mComment = comment;
        mRepost = repost;
    }
}
