/*
 * Adds a bury label to the right of the inherited digg label and reuses the parent's label style,
 * colors and bounce. Callers attach a click listener to each label and drive state through the
 * status setters.
 */
package com.ss.android.article.wenda.digg;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Digg and bury side by side: "赞 count" and "踩", each highlighted while set. The status
 * setters show a state; animateDigg and setBury also bounce the button that became set.
 */
public class DiggBuryLayout extends NewDiggLayout {
    private final TextView mBuryView;

    public DiggBuryLayout(Context context) {
        this(context, null);
    }

    public DiggBuryLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiggBuryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Built with the parent's createLabel so both labels share size, gravity and single-line
        // style; the 16dp left margin separates it from the digg label.
        mBuryView = createLabel(context);
        mBuryView.setText("踩");
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        addView(mBuryView, params);
        // Starts unburied in the normal color, matching the digg label's initial state.
        setBuryStatus(false);
    }

    public void setDiggClickListener(View.OnClickListener listener) {
        mDiggView.setOnClickListener(listener);
    }

    public void setBuryClickListener(View.OnClickListener listener) {
        mBuryView.setOnClickListener(listener);
    }

    public void setDiggCountVisibility(boolean visible) {
        // Goes through the parent's protected setter, which redraws the digg text; hiding the
        // count leaves plain 赞.
        setDiggCountShown(visible);
    }

    public void setBuryStatus(boolean buried) {
        mBuryView.setSelected(buried);
        mBuryView.setTextColor(buried ? COLOR_SELECTED : COLOR_NORMAL);
    }

    public void setBury(boolean buried) {
        setBuryStatus(buried);
        // Only becoming buried bounces; clearing bury just recolors.
        if (buried) {
            bounce(mBuryView);
        }
    }
}
