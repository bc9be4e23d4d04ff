/*
 * Holds the absolute endpoint addresses for the comment actions. Each one is built once, when the
 * class is initialized, by putting a fixed HTTPS host in front of a path. The delete threads read
 * their URLs from here.
 */
package com.ss.android.action.comment.api;

public class CommentApi {

    public final static String commentActionUrl = buildUrl("/2/data/comment_action/");
    public final static String deleteCommentUrl = buildUrl("/2/comment/v1/delete_comment/");
    public final static String deleteReplyUrl = buildUrl("/2/comment/v1/delete_reply/");
    public final static String deleteAuthorCommentUrl = buildUrl("/ugc/comment/author_action/v2/delete/");
    public final static String diggReplyUrl = buildUrl("/2/comment/v1/digg_reply/");
    public final static String postMessageUrl = buildUrl("/2/data/post_message/");
    public final static String postMessageV5Url = buildUrl("/2/data/v5/post_message/");
    public final static String createReplyUrl = buildUrl("/2/comment/v3/create_reply/");

    /**
     * This is plain concatenation, so every path must start with a slash; no separator is added.
     */
    private static String buildUrl(String path) {
        return "https://api.service.example" + path;
    }
}
