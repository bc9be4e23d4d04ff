/*
 * Holds a single private enabled flag, false by default, with no accessors.
 */
package com.ss.android.action.comment.model;

public class CommentFlags {
    private boolean enabled = false;
}
