/*
 * Shows the report reasons as check boxes that set each ReportItem's isSelected in place, so a
 * list from ReportConfig.getReportItems comes back with the user's picks. Three links follow:
 * report_describe goes to the dislike listener, report_dislike to the report click listener and
 * report_finish to the finish listener. Only report_dislike always closes the dialog itself; the
 * other two close it only when no listener is set.
 */
package com.ss.android.article.base.feature.report.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.report.listener.ReportItemListener;
import com.ss.android.newmedia.activity.social.ReportItem;

import java.util.List;

/**
 * The reasons to report a target, each a check box that marks its item selected; "describe"
 * goes on to a written description, the dislike link to the dislike reasons, and done finishes.
 */
public class ReportDialog2 extends Dialog {
    private final List<ReportItem> mItems;
    private final int mSource;
    private final int mReportType;
    private ReportItemListener<Void> mDislikeListener;
    private ReportItemListener<Void> mFinishListener;
    private View.OnClickListener mReportClickListener;

    public ReportDialog2(Activity activity, List<ReportItem> items, int source, int reportType) {
        super(activity, R.style.report_dialog);
        mItems = items;
        mSource = source;
        mReportType = reportType;
    }

    public void setOnDislikeListener(ReportItemListener<Void> listener) {
        mDislikeListener = listener;
    }

    public void setOnReportClickListener(View.OnClickListener listener) {
        mReportClickListener = listener;
    }

    public void setOnFinishListener(ReportItemListener<Void> listener) {
        mFinishListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_dialog2);
        LinearLayout reasons = (LinearLayout) findViewById(R.id.report_reason_list);
        if (mItems != null) {
            for (final ReportItem item : mItems) {
                CheckBox box = new CheckBox(getContext());
                box.setText(item.content);
                // Starts from each item's current selection, so reopening with the same list shows
                // the earlier picks.
                box.setChecked(item.isSelected);
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        item.isSelected = isChecked;
                    }
                });
                reasons.addView(box);
            }
        }
        TextView describe = (TextView) findViewById(R.id.report_describe);
        describe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The describe link is served by the dislike listener; when one is set, the dialog
                // stays open for it to handle.
                if (mDislikeListener != null) {
                    mDislikeListener.onClick(v, null, 0);
                } else {
                    dismiss();
                }
            }
        });
        // Only content items have dislike reasons to go on to.
        TextView dislike = (TextView) findViewById(R.id.report_dislike);
        // Report types 5, 6 and 1 hide this link, matching the answer, question and comment types
        // of ReportConfig.
        dislike.setVisibility(mReportType == 5 || mReportType == 6 || mReportType == 1 ? View.GONE : View.VISIBLE);
        dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report click listener runs before the dialog is dismissed.
                if (mReportClickListener != null) {
                    mReportClickListener.onClick(v);
                }
                dismiss();
            }
        });
        findViewById(R.id.report_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a listener is set, the dialog stays open, and the listener gets no data and
                // index 0.
                if (mFinishListener != null) {
                    mFinishListener.onClick(v, null, 0);
                } else {
                    dismiss();
                }
            }
        });
    }
}
