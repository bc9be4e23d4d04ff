/*
 * Wraps one lazily created ProgressDialog and dresses it with the ss_progress_dialog layout in two
 * modes: show() displays a spinner with an optional centered message resource and stays up until
 * dismiss(), while showToast() hides the spinner, shows left-aligned text and closes itself after
 * TOAST_DURATION. Both modes reuse the same dialog instance, so each replaces the other's content,
 * and each one refreshes mCloseBtn. Message and cancelable settings made before show() are stored
 * and applied when the dialog is built. The auto-close runs through mHandler posting
 * mDismissToast.
 */
package com.bytedance.article.common.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;

public class SSProgressDialog implements WeakHandler.IHandler {
    private static final int TOAST_DURATION = 2000;
    private View mCloseBtn;
    private TextView mContentTv;
    private ProgressDialog mProgressDialog;
    /**
     * A string resource id; 0 means no message, which show() treats as hiding the text.
     */
    private int mMessageRes = 0;
    private boolean mCancelable = true;
    private WeakHandler mHandler = new WeakHandler(this);
    /**
     * Closes the dialog only if it still exists and is showing, so a run after the dialog was
     * already closed does nothing.
     */
    private Runnable mDismissToast = new Runnable() {
        public void run() {
            if (SSProgressDialog.this.mProgressDialog != null && SSProgressDialog.this.mProgressDialog.isShowing()) {
                SSProgressDialog.this.mProgressDialog.dismiss();
            }
        }
    };

    public ProgressDialog getProgressDialog() {
        return this.mProgressDialog;
    }

    /**
     * Stored for the next show(); the text view updates right away only if an earlier show() has
     * found it.
     */
    public void setMessage(int messageRes) {
        this.mMessageRes = messageRes;
        if (this.mContentTv != null) {
            this.mContentTv.setText(messageRes);
            this.mContentTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also stored so that a dialog created later by show() picks it up.
     */
    public void setCancelable(boolean cancelable) {
        this.mCancelable = cancelable;
        if (this.mProgressDialog != null) {
            this.mProgressDialog.setCancelable(cancelable);
        }
    }

    public void showToast(Context context, int messageId) {
        if (context != null) {
            showToast(context, context.getString(messageId));
        }
    }

    public void showToast(Context context, CharSequence message) {
        if (context != null) {
            if (this.mProgressDialog == null) {
                this.mProgressDialog = new ProgressDialog(context);
            }
            // Any exception from show() is swallowed, and the content setup below still runs.
            if (!this.mProgressDialog.isShowing()) {
                try {
                    this.mProgressDialog.show();
                } catch (Exception e) {
                }
            }
            // The layout is set after show() because ProgressDialog builds its own content when
            // first shown, which would otherwise replace this one.
            this.mProgressDialog.setContentView(R.layout.ss_progress_dialog);
            this.mProgressDialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
            AppData.getInstance().isNightModeToggled();
            Resources res = context.getResources();
            View content = this.mProgressDialog.findViewById(R.id.container);
            ProgressBar pb = (ProgressBar) this.mProgressDialog.findViewById(R.id.progress);
            // In message mode the spinner is hidden and the text is left-aligned.
            pb.setVisibility(View.GONE);
            TextView tv = (TextView) this.mProgressDialog.findViewById(R.id.loading);
            tv.setGravity(Gravity.LEFT);
            this.mCloseBtn = this.mProgressDialog.findViewById(R.id.close_btn);
            UIUtils.setViewBackgroundWithPadding(content, res.getDrawable(R.drawable.bg_ss_progress_dialog));
            Drawable drawable = res.getDrawable(R.drawable.ic_ss_loading);
            pb.setIndeterminateDrawable(new AnimatedRotateDrawable(drawable));
            tv.setTextColor(res.getColor(R.color.loading_text));
            if (TextUtils.isEmpty(message)) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setVisibility(View.VISIBLE);
                tv.setText(message);
            }
            // Removing first restarts the timer: a second toast 1500 ms after the first keeps the
            // dialog up until 2000 ms after the second, 3500 ms in all.
            this.mHandler.removeCallbacks(this.mDismissToast);
            this.mHandler.postDelayed(this.mDismissToast, TOAST_DURATION);
        }
    }

    public ProgressDialog show(Context context) {
        return show(context, null);
    }

    public ProgressDialog show(Context context, DialogInterface.OnCancelListener externalCancelListener) {
        if (context == null) {
            this.mProgressDialog = null;
            return this.mProgressDialog;
        } else if (this.mProgressDialog != null && this.mProgressDialog.isShowing()) {
            return this.mProgressDialog;
        } else {
            if (this.mProgressDialog == null) {
                this.mProgressDialog = new ProgressDialog(context);
            }
            // Passing null here replaces any listener set by an earlier call.
            this.mProgressDialog.setOnCancelListener(externalCancelListener);
            this.mProgressDialog.setCanceledOnTouchOutside(false);
            this.mProgressDialog.setCancelable(this.mCancelable);
            // Any failure in showing or styling is swallowed, and the dialog is returned even if
            // it never appeared.
            try {
                this.mProgressDialog.show();
                this.mProgressDialog.setContentView(R.layout.ss_progress_dialog);
                this.mProgressDialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
                AppData.getInstance().isNightModeToggled();
                Resources res = context.getResources();
                View content = this.mProgressDialog.findViewById(R.id.container);
                ProgressBar pb = (ProgressBar) this.mProgressDialog.findViewById(R.id.progress);
                this.mContentTv = (TextView) this.mProgressDialog.findViewById(R.id.loading);
                // The message mode uses LEFT instead.
                this.mContentTv.setGravity(Gravity.CENTER);
                this.mCloseBtn = this.mProgressDialog.findViewById(R.id.close_btn);
                UIUtils.setViewBackgroundWithPadding(content, res.getDrawable(R.drawable.bg_ss_progress_dialog));
                pb.setIndeterminateDrawable(new AnimatedRotateDrawable(res.getDrawable(R.drawable.ic_ss_loading)));
                this.mContentTv.setTextColor(res.getColor(R.color.loading_text));
                // Resource ids are positive, so the default of 0 selects the hidden-text branch.
                if (this.mMessageRes > 0) {
                    this.mContentTv.setVisibility(View.VISIBLE);
                    this.mContentTv.setText(this.mMessageRes);
                } else {
                    this.mContentTv.setVisibility(View.GONE);
                }
            } catch (Throwable th) {
            }
            return this.mProgressDialog;
        }
    }

    public void dismiss() {
        // Cancels a pending toast close so it cannot fire against a dialog that is shown again
        // later.
        this.mHandler.removeCallbacks(this.mDismissToast);
        if (this.mProgressDialog != null) {
            this.mProgressDialog.dismiss();
        }
    }

    /**
     * Has no effect until show() has looked up mContentTv; showToast does not set it.
     */
    public void setLoadingTextVisibility(int visibility) {
        if (this.mContentTv != null) {
            this.mContentTv.setVisibility(visibility);
        }
    }

    public boolean isShowing() {
        return this.mProgressDialog != null && this.mProgressDialog.isShowing();
    }

    /**
     * mCloseBtn is found by either mode, so these methods act on whichever layout was applied
     * last.
     */
    public void setCloseBtnVisibility(int visibility) {
        if (this.mCloseBtn != null) {
            this.mCloseBtn.setVisibility(visibility);
        }
    }

    public void setCloseBtnListener(View.OnClickListener listener) {
        if (this.mCloseBtn != null) {
            this.mCloseBtn.setOnClickListener(listener);
        }
    }

    public void handleMsg(Message msg) {
    }
}
