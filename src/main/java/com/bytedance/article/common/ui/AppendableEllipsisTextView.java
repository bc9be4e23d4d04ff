package com.bytedance.article.common.ui;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that shows its real text followed by an appended text (such as "more"); when the
 * whole does not fit in the maximum lines, the real text is cut with "…" so the appended text
 * still shows at the end.
 */
public class AppendableEllipsisTextView extends TextView {
    private static final String ELLIPSIS = "\u2026";

    private CharSequence mRealText = "";
    private CharSequence mAppendText = "";
    private int mMaxLines;

    public AppendableEllipsisTextView(Context context) {
        super(context);
    }

    public AppendableEllipsisTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppendableEllipsisTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRealText(CharSequence text) {
        mRealText = text == null ? "" : text;
        updateText();
    }

    public void setAppendText(CharSequence text) {
        mAppendText = text == null ? "" : text;
        updateText();
    }

    @Override
    public void setMaxLines(int maxLines) {
        mMaxLines = maxLines;
        super.setMaxLines(maxLines);
        updateText();
    }

    private void updateText() {
        setText(TextUtils.concat(mRealText, mAppendText));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        if (layout == null || layout.getLineCount() <= mMaxLines || mMaxLines <= 0) {
            return;
        }
        int end = layout.getLineEnd(mMaxLines - 1) - mAppendText.length() - ELLIPSIS.length();
        if (end <= 0 || end >= mRealText.length()) {
            return;
        }
        setText(TextUtils.concat(mRealText.subSequence(0, end), ELLIPSIS, mAppendText));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
