/*
 * A FrameLayout that infers the soft keyboard appearing or hiding from changes to its own height.
 * It also catches the Back key before the input method sees it, and reports all three events to
 * one listener. The reports are posted to a WeakHandler, so they run after the current layout or
 * key dispatch has finished. The handler is used only for posting, which is why handleMsg is
 * empty.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;

public class ImeFrameLayout extends FrameLayout implements WeakHandler.IHandler {

    public interface ImeEventListener {
        void onImeShown();

        void onImeHidden();

        void onBackPressed();
    }

    private WeakHandler mHandler = new WeakHandler(this);
    private ImeEventListener mListener;

    public ImeFrameLayout(Context context) {
        super(context);
    }

    public ImeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImeFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnImeEventListener(ImeEventListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (Logger.debug()) {
            Logger.d("ImeFrameLayout", String.format("h-oldh=%d, " +
                    "    (w=%d, h=%d, oldw=%d, oldh=%d)", h-oldh, w, h, oldw, oldh));
        }

        // With no listener set, nothing is posted. The runnable reads the listener field when it
        // runs, not when it is posted.
        if (mListener == null) { return; }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Sizes are in pixels, and the two checks are independent. For example, a drop
                // from 1800 to 1000 is more than 100 and counts as shown. A height of 1850 in a
                // 1920 window is less than 150 short and counts as hidden. One change can satisfy
                // both checks.
                if (oldh - h > 100) {
                    // 高度明显变小，视为输入法弹出
                    mListener.onImeShown();
                }
                // An old height of 0 belongs to the first layout pass, and that pass is never
                // reported as hidden.
                if (oldh != 0 && getWindowHeight()-h < 150) {
                    // 高度接近窗口高度，视为输入法收起
                    mListener.onImeHidden();
                }
            }
        });
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (Logger.debug()) {
            Logger.d("ImeFrameLayout", "dispatchKeyEventPreIme(" + event + ")");
        }
        // The first Back DOWN starts tracking and is consumed. An UP that is tracked and not
        // canceled posts onBackPressed and is consumed, so the input method never receives the
        // key. Repeated DOWN events, and any key when no dispatcher state exists, go to the
        // superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    state.startTracking(event, this);
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()
                        && state.isTracking(event)) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onBackPressed();
                            }
                        }
                    });
                    return true;
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public void handleMsg(Message msg) {

    }

    private int getWindowHeight() {
        // Reads the default display's height in pixels and compares it with the view height.
        return ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }
}
