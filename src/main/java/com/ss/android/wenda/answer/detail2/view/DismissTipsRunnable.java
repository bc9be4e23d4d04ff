package com.ss.android.wenda.answer.detail2.view;

import android.widget.PopupWindow;

/**
 * Closes the title bar's tips popup, if it is still open.
 */
class DismissTipsRunnable implements Runnable {
    private final DetailTitleBar titleBar;

    DismissTipsRunnable(DetailTitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void run() {
        PopupWindow window = titleBar.tipsPopupRef != null ? titleBar.tipsPopupRef.get() : null;
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }
}
