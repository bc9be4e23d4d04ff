/*
 * Adds one setter to the shared digg and bury layout; the three constructors pass their arguments
 * straight through to DiggBuryLayout.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.ss.android.article.wenda.digg.DiggBuryLayout;

/**
 * The digg and bury buttons of the answer page toolbar.
 */
public class AnswerDetailDiggBuryLayout extends DiggBuryLayout {

    public AnswerDetailDiggBuryLayout(Context context) {
        super(context);
    }

    public AnswerDetailDiggBuryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnswerDetailDiggBuryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Passes the new state straight to animateDigg of DiggBuryLayout and keeps no state of its
     * own.
     */
    public void setDigg(boolean digged) {
        animateDigg(digged);
    }
}
