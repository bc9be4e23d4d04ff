/*
 * A clickable text span that draws in one of two colors, chosen by a pressed flag set from
 * outside, and that reports its own text to its listeners when clicked.
 */
package com.ss.android.account.customview;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bytedance.common.utility.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class TouchableSpan extends ClickableSpan {

    public interface OnSpanClickListener {
        void onSpanClick(String text);
    }

    private boolean pressed;
    private View.OnClickListener clickListener;
    /**
     * Holds at most the one listener given to the constructor; a null listener is not added.
     */
    private List<OnSpanClickListener> listeners = new ArrayList<>();
    private boolean underline = false;
    private int normalColor;
    private int pressedColor;
    private String text;

    public TouchableSpan(String text, OnSpanClickListener listener, int normalColor,
                         int pressedColor) {
        this(text, listener, normalColor, pressedColor, false);
    }

    public TouchableSpan(String text, OnSpanClickListener listener, int normalColor,
                         int pressedColor, boolean underlineText) {
        this.text = text;
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
        this.underline = underlineText;
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void setPressed(boolean isSelected) {
        pressed = isSelected;
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
        // Runs the view click listener first if one is set, then passes the span text to each
        // non-null listener in order.
        if (!CollectionUtils.isEmpty(listeners)) {
            for (OnSpanClickListener listener : listeners) {
                if (listener != null) {
                    listener.onSpanClick(text);
                }
            }
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The parent sets the link color and underline first; both are then overwritten, so
        // pressed selects pressedColor and underline defaults to false.
        super.updateDrawState(ds);
        ds.setColor(pressed ? pressedColor : normalColor);
        ds.setUnderlineText(underline);
    }

}
