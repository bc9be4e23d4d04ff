package com.ss.android.article.base.feature.report;

import com.ss.android.newmedia.activity.social.ReportItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The reasons the report dialog offers for each kind of target (report type 5 answer, 6 question,
 * 1 comment, any other a content item). Type 0 is kept for the user's own description.
 */
public class ReportConfig {
    private static final int TYPE_COMMENT = 1;
    private static final int TYPE_ANSWER = 5;
    private static final int TYPE_QUESTION = 6;

    /**
     * A fresh list, all unselected, on every call.
     */
    public List<ReportItem> getReportItems(int reportType) {
        List<ReportItem> items = new ArrayList<>();
        add(items, 1, "Spam or advertising");
        add(items, 2, "Pornographic or vulgar");
        add(items, 3, "Abusive or harassing");
        add(items, 4, "False or misleading");
        switch (reportType) {
            case TYPE_ANSWER:
                add(items, 5, "Plagiarised");
                add(items, 6, "Does not answer the question");
                break;
            case TYPE_QUESTION:
                add(items, 7, "Duplicate question");
                add(items, 8, "Question is unclear");
                break;
            case TYPE_COMMENT:
                add(items, 9, "Off topic");
                break;
            default:
                add(items, 5, "Plagiarised");
                break;
        }
        return items;
    }

    private static void add(List<ReportItem> items, int type, String content) {
        ReportItem item = new ReportItem();
        item.type = type;
        item.content = content;
        items.add(item);
    }
}
