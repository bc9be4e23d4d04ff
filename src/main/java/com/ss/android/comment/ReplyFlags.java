/*
 * Holds one private hasLoaded flag, false at start, with no accessors.
 */
package com.ss.android.comment;

public class ReplyFlags {
    private boolean hasLoaded = false;
}
