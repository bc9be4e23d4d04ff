package com.bytedance.article.common.model.repost;

import com.bytedance.article.common.model.comment.CommentBase;

import java.io.Serializable;

/**
 * The "raw_data" of a comment a repost created, read with Gson.
 */
public class CommentRepostEntity implements Serializable {
    public CommentBase comment_base;
}
