/*
 * An image view that draws itself at half opacity while pressed or disabled.
 */
package com.ss.android.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image button that turns half transparent while pressed or disabled.
 */
public class AlphaImageView extends ImageView {
    private static final float DIMMED_ALPHA = 0.5f;

    public AlphaImageView(Context context) {
        super(context);
    }

    public AlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs on every drawable-state change, so the alpha follows press and enable changes both
        // ways; 0.5 if either applies, otherwise fully opaque.
        setAlpha(isPressed() || !isEnabled() ? DIMMED_ALPHA : 1f);
    }
}
