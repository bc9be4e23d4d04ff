/*
 * A frame for a full-screen web video that takes over the back key while visible. Both back key
 * events are consumed, but the listener hears only the release, once per press; when hidden, keys
 * pass through as usual.
 */
package com.ss.android.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * Holds a web page's video while it plays full screen. Back (or a call to hide) tells the
 * listener to leave full screen.
 */
public class FullscreenVideoFrame extends FrameLayout {

    public interface Listener {
        void onHideFullscreenVideoFrame();
    }

    private Listener mListener;

    public FullscreenVideoFrame(Context context) {
        super(context);
    }

    public FullscreenVideoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullscreenVideoFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consuming both down and up keeps the back press from reaching the rest of the window
        // while the video is shown.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && getVisibility() == VISIBLE) {
            // Calling on release only gives one callback per press; with no listener the press is
            // still swallowed.
            if (event.getAction() == KeyEvent.ACTION_UP && mListener != null) {
                mListener.onHideFullscreenVideoFrame();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
