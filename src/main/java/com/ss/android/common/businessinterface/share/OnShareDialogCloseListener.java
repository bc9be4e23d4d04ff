package com.ss.android.common.businessinterface.share;

public interface OnShareDialogCloseListener {
    /**
     * dismissByButton is true when the cancel button closed the dialog rather than a share.
     */
    boolean onDialogClosed(boolean dismissByButton);
}
