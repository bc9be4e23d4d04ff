package com.ss.android.article.base.feature.report.event;

/**
 * Posted when a report ends: whether dislike reasons were picked for the target.
 */
public class ReportStatusEvent {
    public final String reportKey;
    public final boolean hasSelection;

    public ReportStatusEvent(String reportKey, boolean hasSelection) {
        this.reportKey = reportKey;
        this.hasSelection = hasSelection;
    }
}
