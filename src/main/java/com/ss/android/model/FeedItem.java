package com.ss.android.model;

/**
 * A stored action on an item (digg, favor, share...) waiting to be sent in a batch: the action, the
 * platform it was done for and when.
 */
public class FeedItem {
    public final int action;
    public final SpipeItem item;
    public final int platform;
    public final long timestamp;

    public FeedItem(int action, SpipeItem item, int platform, long timestamp) {
        this.action = action;
        this.item = item;
        this.platform = platform;
        this.timestamp = timestamp;
    }
}
