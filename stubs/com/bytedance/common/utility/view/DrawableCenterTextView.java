// Stand-in for the maker's utility library: a TextView whose left drawable and text are centred together.
package com.bytedance.common.utility.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        if (left != null) {
            float textWidth = getPaint().measureText(getText().toString());
            float contentWidth = textWidth + left.getIntrinsicWidth() + getCompoundDrawablePadding();
            float offset = (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2f;
            if (offset > 0) {
                setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                canvas.save();
                canvas.translate(offset, 0);
                super.onDraw(canvas);
                canvas.restore();
                return;
            }
        }
        super.onDraw(canvas);
    }
}
