/*
 * A RelativeLayout that consumes the Back key before the input method sees it. It reports each
 * completed press to a listener through a runnable posted on a WeakHandler. It does not track
 * height changes. The handler is used only for posting, so handleMsg is empty.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.bytedance.common.utility.collection.WeakHandler;

public class ImeRelativeLayout extends RelativeLayout implements WeakHandler.IHandler {
    private WeakHandler mHandler = new WeakHandler(this);
    /**
     * The posted runnable calls this listener directly, so it must be set before a Back press
     * completes. EmptyImeStatusListener serves when no reaction is wanted.
     */
    private ImeStatusListener mStatusListener;

    public interface ImeStatusListener {
        void onBackPressed();

        /**
         * A listener that does nothing, for hosts that only want the Back key consumed.
         */
        class EmptyImeStatusListener  implements ImeStatusListener {

            @Override
            public void onBackPressed() {

            }

        }
    }

    public ImeRelativeLayout(Context context) {
        super(context);
    }

    public ImeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState keyDispatcherState = getKeyDispatcherState();
            if (keyDispatcherState != null) {
                // A first DOWN starts tracking and is consumed. A later UP that is tracked and not
                // canceled is consumed and posts the callback. Repeated DOWN events and other keys
                // go to the superclass.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    keyDispatcherState.startTracking(event, this);
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() && keyDispatcherState.isTracking(event)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mStatusListener.onBackPressed();
                        }
                    });
                    return true;
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public void setImeStatusChangedListener(ImeStatusListener listener) {
        mStatusListener = listener;
    }

    @Override
    public void handleMsg(Message m) {
    }
}
