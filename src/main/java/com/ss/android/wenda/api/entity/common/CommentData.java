package com.ss.android.wenda.api.entity.common;

/**
 * Data of a comment-post reply: the comment as the server stored it.
 */
public class CommentData {
    public Comment comment;
}
