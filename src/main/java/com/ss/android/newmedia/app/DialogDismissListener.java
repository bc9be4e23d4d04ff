/*
 * Hands each dismissal, with the dismissed dialog, to the listener given at construction.
 */
package com.ss.android.newmedia.app;

import android.content.DialogInterface;

/**
 * Passes a dialog's dismissal on to a DialogEventListener.
 */
public class DialogDismissListener implements DialogInterface.OnDismissListener {
    private final DialogEventListener mListener;

    public DialogDismissListener(DialogEventListener listener) {
        mListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A null listener is allowed; the dismissal is then ignored.
        if (mListener != null) {
            mListener.onDismiss(dialog);
        }
    }
}
