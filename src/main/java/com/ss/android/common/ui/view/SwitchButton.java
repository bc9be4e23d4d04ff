package com.ss.android.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * A switch that asks its listener before a tap changes the state; the listener may refuse.
 * setChecked from code changes the state without asking.
 */
public class SwitchButton extends Switch {
    private OnCheckStateChangeListener mOnCheckStateChangeListener;

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnCheckStateChangeListener(OnCheckStateChangeListener listener) {
        mOnCheckStateChangeListener = listener;
    }

    @Override
    public void toggle() {
        boolean nextChecked = !isChecked();
        if (mOnCheckStateChangeListener != null && !mOnCheckStateChangeListener.beforeChange(this, nextChecked)) {
            return;
        }
        super.toggle();
    }

    public interface OnCheckStateChangeListener {
        /**
         * Returns false to keep the current state.
         */
        boolean beforeChange(SwitchButton button, boolean nextChecked);
    }
}
