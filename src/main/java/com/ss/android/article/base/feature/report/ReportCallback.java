package com.ss.android.article.base.feature.report;

import com.ss.android.article.base.feature.report.model.ReportModel;

/**
 * Told when the user asks, from the report dialog, to go on to the dislike reasons.
 */
public interface ReportCallback {
    void onReport(ReportModel model);
}
