/*
 * show creates a new Dialog each time, using the stored message and cancelable setting. Setters
 * called later do not reach a dialog that is already showing. dismiss closes the current dialog
 * and drops the reference to it.
 */
package com.ss.android.media.video.widget;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.ss.android.media.R;

/**
 * A modal "working" dialog with a spinner and a message.
 */
public class VideoLoadingDialog {
    private int messageId;
    private boolean cancelable = true;
    private Dialog dialog;

    public void setMessage(int messageId) {
        this.messageId = messageId;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void show(Activity activity) {
        // A null or finishing activity gets no dialog, and the field keeps its earlier value.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.video_loading_dialog);
        // A messageId of 0 means no message was set, so the layout's own text stays.
        if (messageId != 0) {
            ((TextView) dialog.findViewById(R.id.video_loading_message)).setText(messageId);
        }
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            // Any RuntimeException from dismiss is swallowed, and the reference is cleared in
            // every case.
            try {
                dialog.dismiss();
            } catch (RuntimeException ignored) {
            }
        }
        dialog = null;
    }
}
