/*
 * A single-method listener that receives the CommentDiggRequest a digg concerns.
 */
package com.ss.android.action.comment.digg;

public interface DiggCallback {
    void onDigg(CommentDiggRequest request);
}
