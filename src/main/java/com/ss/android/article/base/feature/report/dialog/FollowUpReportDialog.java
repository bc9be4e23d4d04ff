/*
 * Shares the descriptions list with the caller as an in-and-out slot: onCreate shows its first
 * entry, and dismiss writes the trimmed text back to it, adding an entry when the list is empty.
 * Both buttons call their listener, if any, and then dismiss. Since cancel on Android goes through
 * dismiss, the text is saved however the dialog closes.
 */
package com.ss.android.article.base.feature.report.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.report.listener.ReportItemListener;

import java.util.List;

/**
 * A written description of the problem. The text starts from descriptions[0] and is written back
 * there whenever the dialog closes.
 */
public class FollowUpReportDialog extends Dialog {
    private final List<String> mDescriptions;
    private EditText mInput;
    private View.OnClickListener mReselectListener;
    private ReportItemListener<Void> mFinishListener;

    public FollowUpReportDialog(Activity activity, List<String> descriptions) {
        super(activity, R.style.report_dialog);
        mDescriptions = descriptions;
    }

    public void setOnReselectClickListener(View.OnClickListener listener) {
        mReselectListener = listener;
    }

    public void setOnFinishListener(ReportItemListener<Void> listener) {
        mFinishListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_follow_up_dialog);
        mInput = (EditText) findViewById(R.id.follow_up_input);
        // A null first entry leaves the input empty.
        if (mDescriptions != null && !mDescriptions.isEmpty() && mDescriptions.get(0) != null) {
            mInput.setText(mDescriptions.get(0));
        }
        findViewById(R.id.follow_up_reselect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so descriptions[0] still holds the old text
                // while it runs.
                if (mReselectListener != null) {
                    mReselectListener.onClick(v);
                }
                dismiss();
            }
        });
        findViewById(R.id.follow_up_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFinishListener != null) {
                    // Passes no data and index 0; the text is written back only by the dismiss
                    // below, after this call returns.
                    mFinishListener.onClick(v, null, 0);
                }
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // mInput is null if the dialog never reached onCreate; then the list is left untouched, as
        // it is when the list is null.
        if (mInput != null && mDescriptions != null) {
            String text = mInput.getText().toString().trim();
            if (mDescriptions.isEmpty()) {
                mDescriptions.add(text);
            } else {
                mDescriptions.set(0, text);
            }
        }
        super.dismiss();
    }
}
