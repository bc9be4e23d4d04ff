package com.ss.android.article.base.feature.report.callback;

import com.ss.android.article.base.feature.report.listener.ReportListener;
import com.ss.android.article.base.feature.report.model.ReportModel;

/**
 * One handler for the end of either report dialog: the report dialog's result and the dislike
 * dialog's submit both arrive in onReportFinished.
 */
public interface ReportCallback extends ReportListener {
    void onReportFinished(ReportModel model);

    @Override
    default void onReportSubmit(ReportModel model) {
        onReportFinished(model);
    }

    @Override
    default void onReportResult(ReportModel model) {
        onReportFinished(model);
    }
}
