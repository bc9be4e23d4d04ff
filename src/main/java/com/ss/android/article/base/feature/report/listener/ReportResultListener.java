package com.ss.android.article.base.feature.report.listener;

import com.ss.android.article.base.feature.report.model.ReportModel;

/**
 * Told how the report dialog ended (the model's finish action and dialog type are set).
 */
public interface ReportResultListener {
    void onReportResult(ReportModel model);
}
