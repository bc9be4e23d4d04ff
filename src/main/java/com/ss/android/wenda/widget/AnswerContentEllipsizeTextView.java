package com.ss.android.wenda.widget;

import android.content.Context;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ss.android.article.base.ui.EllipsizeTextView;

/**
 * An answer abstract cut to its default lines, ending with the ellipsis and the given suffix.
 */
public class AnswerContentEllipsizeTextView extends EllipsizeTextView {
    private String mFullText;

    public AnswerContentEllipsizeTextView(Context context) {
        super(context);
    }

    public AnswerContentEllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnswerContentEllipsizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * layout and lineCount describe text measured at this view's width.
     */
    public void setEllipsizeText(String text, StaticLayout layout, int lineCount, String suffix) {
        mFullText = text;
        setSuffix(suffix);
        setLayoutInfo(text, layout, lineCount);
    }

    /**
     * True when the shown text was cut short.
     */
    public boolean isEllipsized() {
        return mFullText != null && !TextUtils.equals(mFullText, getText().toString());
    }
}
