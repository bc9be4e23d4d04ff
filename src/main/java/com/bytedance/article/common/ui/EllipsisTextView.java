package com.bytedance.article.common.ui;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that tells its listener whether its text is cut off by the maximum line count.
 */
public class EllipsisTextView extends TextView {

    public interface OnEllipsisStatusChangeListener {
        void onEllipsisStatusChange(TextView textView, boolean ellipsized);
    }

    private OnEllipsisStatusChangeListener mListener;
    private Boolean mEllipsized;

    public EllipsisTextView(Context context) {
        super(context);
    }

    public EllipsisTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsisTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnEllipsisStatusChangeListener(OnEllipsisStatusChangeListener listener) {
        mListener = listener;
        mEllipsized = null;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Layout layout = getLayout();
        if (layout == null || mListener == null) {
            return;
        }
        boolean ellipsized = layout.getLineCount() > getMaxLines();
        if (mEllipsized == null || mEllipsized != ellipsized) {
            mEllipsized = ellipsized;
            mListener.onEllipsisStatusChange(this, ellipsized);
        }
    }
}
