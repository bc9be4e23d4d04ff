package com.bytedance.article.common.model.comment;

import com.ss.android.wenda.api.entity.common.ActionData;
import com.ss.android.wenda.api.entity.ugc.user.TTUser;

import java.io.Serializable;

/**
 * The comment part of a repost reply ("comment_base"), read with Gson.
 */
public class CommentBase implements Serializable {
    public long id;
    public String content;
    public String content_rich_span;
    public long create_time;
    public String detail_schema;
    public ActionData action;
    public TTUser user;
}
