package com.ss.android.article.base.feature.report.event;

/**
 * Posted when the dislike reasons of an item are submitted.
 */
public class ReportEvent {
    public final long groupId;
    public final long itemId;

    public ReportEvent(long groupId, long itemId) {
        this.groupId = groupId;
        this.itemId = itemId;
    }
}
