package com.ss.android.action.comment.post;

/**
 * Told on the main thread when a reply request has been sent; its response holds the outcome.
 */
public interface ReplyPublishListener {

    void onReplyPublished(CreateReplyRequest request);
}
