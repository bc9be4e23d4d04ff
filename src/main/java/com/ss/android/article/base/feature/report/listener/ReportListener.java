package com.ss.android.article.base.feature.report.listener;

import com.ss.android.article.base.feature.report.model.ReportModel;

/**
 * Told how the report dialog and the dislike-reasons dialog ended.
 */
public interface ReportListener extends ReportResultListener {
    void onReportSubmit(ReportModel model);
}
