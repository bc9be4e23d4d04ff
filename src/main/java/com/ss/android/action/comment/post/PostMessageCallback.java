/*
 * A single-method listener that receives the outcome of a post-message request.
 */
package com.ss.android.action.comment.post;

public interface PostMessageCallback {
    public void onPostResult(final PostMessageResponse response);
}
