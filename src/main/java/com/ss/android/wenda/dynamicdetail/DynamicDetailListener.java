/*
 * Contract through which item views get and set the page's group id and comment, and read its user
 * and topic id.
 */
package com.ss.android.wenda.dynamicdetail;

import com.ss.android.wenda.api.entity.common.Comment;
import com.ss.android.wenda.api.entity.common.User;

public interface DynamicDetailListener {
    void setGroupId(String uid);

    String getGroupId();

    void setComment(Comment comment);

    String getCommentId();

    User getUser();

    String getTopicId();
}
