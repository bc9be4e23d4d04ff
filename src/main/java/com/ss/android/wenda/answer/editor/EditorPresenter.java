/*
 * Registers as a global layout listener on the decor view of a listener that is an Activity, and
 * on each layout measures how much of the window bottom is hidden. It reports only a change of
 * shown state, or of height while shown. A listener that is not an Activity gets no view to watch
 * and so is never called. setListener and release unregister first, so one presenter is never on
 * two windows.
 */
package com.ss.android.wenda.answer.editor;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the editor window for the soft keyboard and tells the listener when it opens or closes,
 * with the keyboard height.
 */
public class EditorPresenter implements ViewTreeObserver.OnGlobalLayoutListener {
    private EditorPresenterListener mListener;
    private View mRootView;
    private boolean mKeyboardShowing;
    private int mKeyboardHeight;

    public void setListener(EditorPresenterListener listener) {
        release();
        mListener = listener;
        if (listener instanceof Activity) {
            mRootView = ((Activity) listener).getWindow().getDecorView();
            mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        if (mRootView == null || mListener == null) {
            return;
        }
        Rect visible = new Rect();
        mRootView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = mRootView.getRootView().getHeight();
        int height = screenHeight - visible.bottom;
        // Shown means the hidden strip exceeds a quarter of the screen: screen 2000 with visible
        // bottom 1200 gives 800 > 500, shown; visible bottom 1900 gives 100, hidden.
        boolean showing = height > screenHeight / 4;
        if (showing != mKeyboardShowing || (showing && height != mKeyboardHeight)) {
            mKeyboardShowing = showing;
            mKeyboardHeight = showing ? height : 0;
            mListener.onStateChanged(showing, mKeyboardHeight);
        }
    }

    public void release() {
        if (mRootView != null) {
            mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            mRootView = null;
        }
        mListener = null;
    }

    public interface EditorPresenterListener {
        void onStateChanged(boolean active, int currentState);
    }
}
