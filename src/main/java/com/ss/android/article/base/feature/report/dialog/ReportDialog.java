/*
 * Builds one check box per filter word, each writing straight into that word's isSelected, so
 * picks stay in the caller's list even when the dialog is cancelled. Submit and cancel each hand
 * the click to their listener when one is set and leave closing to it; with no listener, the click
 * only dismisses.
 */
package com.ss.android.article.base.feature.report.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.report.listener.ReportItemListener;
import com.ss.android.wenda.api.entity.feed.FilterWord;

import java.util.List;

/**
 * The dislike reasons (filter words) of an item, each a check box that marks its word selected;
 * dialogData, when given, is the title.
 */
public class ReportDialog extends Dialog {
    private final List<FilterWord> mWords;
    private final String mDialogData;
    private ReportItemListener<Void> mSubmitListener;
    private ReportItemListener<Void> mCancelListener;

    public ReportDialog(Activity activity, List<FilterWord> words, String dialogData) {
        super(activity, R.style.report_dialog);
        mWords = words;
        mDialogData = dialogData;
    }

    public void setSubmitListener(ReportItemListener<Void> listener) {
        mSubmitListener = listener;
    }

    public void setCancelListener(ReportItemListener<Void> listener) {
        mCancelListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_filter_dialog);
        // An empty or null dialogData keeps the layout's own title.
        if (!TextUtils.isEmpty(mDialogData)) {
            ((TextView) findViewById(R.id.report_filter_title)).setText(mDialogData);
        }
        LinearLayout container = (LinearLayout) findViewById(R.id.report_filter_words);
        if (mWords != null) {
            for (final FilterWord word : mWords) {
                CheckBox box = new CheckBox(getContext());
                box.setText(word.name);
                // Any isSelected above 0 counts as picked; unchecking writes 0 and checking writes
                // 1.
                box.setChecked(word.isSelected > 0);
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        word.isSelected = isChecked ? 1 : 0;
                    }
                });
                container.addView(box);
            }
        }
        findViewById(R.id.report_filter_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open here; the listener gets no data and index 0 and must
                // dismiss the dialog itself.
                if (mSubmitListener != null) {
                    mSubmitListener.onClick(v, null, 0);
                } else {
                    dismiss();
                }
            }
        });
        findViewById(R.id.report_filter_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with submit, closing is up to the listener when one is set.
                if (mCancelListener != null) {
                    mCancelListener.onClick(v, null, 0);
                } else {
                    dismiss();
                }
            }
        });
    }
}
