package com.bytedance.article.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view for a reply's text: setRealText puts the text itself, the one the line is about.
 */
public class RealTextView extends TextView {

    public RealTextView(Context context) {
        super(context);
    }

    public RealTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRealText(CharSequence text) {
        setText(text);
    }
}
