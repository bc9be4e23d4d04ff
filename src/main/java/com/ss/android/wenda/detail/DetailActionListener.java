package com.ss.android.wenda.detail;

/**
 * Callbacks for actions on a detail page; repinAnswer receives whether the answer is a favorite now.
 */
public interface DetailActionListener {
    void onReportClick();

    void deleteAnswer();

    void banComment();

    void allowComment();

    void openEditAnswer();

    void repinAnswer(boolean repinned);
}
