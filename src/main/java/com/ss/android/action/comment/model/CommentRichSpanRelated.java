package com.ss.android.action.comment.model;

/**
 * The rich-text parts sent with a comment or reply: the span JSON of the text and the
 * comma-separated ids of the users and topics it mentions.
 */
public class CommentRichSpanRelated {
    public String text_rich_span;
    public String mention_user;
    public String mention_concern;
}
