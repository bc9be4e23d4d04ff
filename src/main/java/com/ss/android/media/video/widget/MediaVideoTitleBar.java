/*
 * Title bar for the video recorder, inflated from its own layout. Its four TextViews sit in array
 * slots 0 to 3, and outside code addresses each one by the bit value 1 << slot. The click
 * listeners and getButton use this same mapping, so the setters and the click callback agree on
 * which index means which button.
 */
package com.ss.android.media.video.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.media.R;

/**
 * The recorder's title bar with four buttons addressed by index: 1 left, 2 title, 4 first right,
 * 8 second right. A tap on a button reports its index.
 */
public class MediaVideoTitleBar extends RelativeLayout {
    /**
     * Slot i holds the button whose index is 1 << i.
     */
    private final TextView[] buttons = new TextView[4];
    private OnTitleBarClickListener listener;

    public interface OnTitleBarClickListener {
        void onTitleBarClick(int index);
    }

    public MediaVideoTitleBar(Context context) {
        this(context, null);
    }

    public MediaVideoTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.media_video_title_bar, this, true);
        buttons[0] = (TextView) findViewById(R.id.media_video_title_bar_left);
        buttons[1] = (TextView) findViewById(R.id.media_video_title_bar_title);
        buttons[2] = (TextView) findViewById(R.id.media_video_title_bar_right1);
        buttons[3] = (TextView) findViewById(R.id.media_video_title_bar_right2);
        for (int i = 0; i < buttons.length; i++) {
            // Each button captures its own final index; e.g. slot 2, the first right button,
            // reports 4.
            final int index = 1 << i;
            buttons[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTitleBarClick(index);
                    }
                }
            });
        }
    }

    /**
     * Setting a null listener makes taps do nothing.
     */
    public void setOnTitleBarClickListener(OnTitleBarClickListener listener) {
        this.listener = listener;
    }

    public void setButtonVisibility(int index, int visibility) {
        TextView button = getButton(index);
        if (button != null) {
            button.setVisibility(visibility);
        }
    }

    public void setButtonEnabled(int index, boolean enabled) {
        TextView button = getButton(index);
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    /**
     * Sets the button's text and icon (left of the text); either may be empty.
     */
    public void setButton(int index, String text, Drawable icon) {
        TextView button = getButton(index);
        if (button != null) {
            button.setText(text);
            // A null icon clears the left drawable, and the top, right and bottom drawables are
            // always cleared.
            button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }
    }

    /**
     * Finds the slot by trying 1 << i for each i; for example, 8 matches i = 3, the second right
     * button. A combined value such as 3 (1 | 2), or any other non-power, matches nothing and
     * returns null. The setters then ignore the call instead of changing several buttons.
     */
    private TextView getButton(int index) {
        for (int i = 0; i < buttons.length; i++) {
            if (index == 1 << i) {
                return buttons[i];
            }
        }
        return null;
    }
}
