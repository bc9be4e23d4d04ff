/*
 * A feed visibility listener that also supplies a sub-key string.
 */
package com.ss.android.article.wenda.feed.list;

public interface FeedTrackable extends FeedVisibilityListener {
    String getSubKey();
}
