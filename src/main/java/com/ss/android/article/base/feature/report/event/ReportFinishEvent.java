package com.ss.android.article.base.feature.report.event;

/**
 * Posted when a dislike or report dialog closes: how it closed, the change in reasons picked and
 * the reasons picked now; position says where the report dialog was opened from.
 */
public class ReportFinishEvent {
    public final long groupId;
    public final long itemId;
    public final String event;
    public final String label;
    public final int changeCount;
    public final int selectedCount;
    public final String position;

    public ReportFinishEvent(long groupId, long itemId, String event, String label, int changeCount,
                             int selectedCount) {
        this(groupId, itemId, event, label, changeCount, selectedCount, null);
    }

    public ReportFinishEvent(long groupId, long itemId, String event, String label, int changeCount,
                             int selectedCount, String position) {
        this.groupId = groupId;
        this.itemId = itemId;
        this.event = event;
        this.label = label;
        this.changeCount = changeCount;
        this.selectedCount = selectedCount;
        this.position = position;
    }
}
