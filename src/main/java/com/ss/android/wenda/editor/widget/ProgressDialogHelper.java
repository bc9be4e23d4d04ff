/*
 * Shows and hides one reusable ProgressDialog that has a custom layout: a rotating loading
 * indicator, an optional message and a close button. The first show creates the dialog. Later
 * shows reuse it, and while it is showing they return it unchanged. After each show the content
 * view is set, and the message text and close button views are stored. setMessage,
 * setCloseButtonVisibility and setCloseClickListener act on those stored views, so before the
 * first show they do nothing visible; setMessage only records the resource for later.
 */
package com.ss.android.wenda.editor.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.answer.editor.R;

public class ProgressDialogHelper implements WeakHandler.IHandler {

    private ProgressDialog dialog;
    private TextView loadingText;
    private View closeButton;
    /**
     * Zero means no message. A resource set before the views exist is applied on the next show.
     */
    private int messageRes = 0;
    // 标示是否允许back取消
    private boolean cancelable = true;
    private WeakHandler handler = new WeakHandler(this);

    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    };

    public void setMessage(int res){
        messageRes = res;
        if(loadingText != null){
            loadingText.setText(res);
            loadingText.setVisibility(View.VISIBLE);
        }
    }

    public ProgressDialog showDialog(Context context){
        return showDialogWithCancel(context, null);
    }

    public ProgressDialog showDialogWithCancel(Context context, DialogInterface.OnCancelListener cancelListener){
        if (context == null) {
            dialog = null;
            return null;
        }
        // A dialog that is already showing is returned as is, so the cancel listener passed in
        // this call is not applied.
        if (dialog != null && dialog.isShowing()) return dialog;

        // An existing dialog that is not showing is reused, and it stays tied to the context it
        // was first created with.
        if (dialog == null) dialog = new ProgressDialog(context);
        dialog.setOnCancelListener(cancelListener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(cancelable);
        // Any exception from show() is swallowed, and the setup below still runs.
        try {
            dialog.show();
        } catch (Exception e){
            // ignore show failures
        }
        // The content is set after show(). The findViewById lookups below depend on the ids in
        // this layout.
        dialog.setContentView(R.layout.ss_progress_dialog);
        dialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));

        Resources resources = context.getResources();
        View container = dialog.findViewById(R.id.container);
        ProgressBar progress = (ProgressBar)dialog.findViewById(R.id.progress);
        loadingText = (TextView)dialog.findViewById(R.id.loading);
        loadingText.setGravity(Gravity.CENTER);
        closeButton = dialog.findViewById(R.id.close_btn);

        UIUtils.setViewBackgroundWithPadding(container, resources.getDrawable(R.drawable.bg_ss_progress_dialog));
        progress.setIndeterminateDrawable(new RotatingDrawable(resources.getDrawable(R.drawable.ic_ss_loading)));
        loadingText.setTextColor(resources.getColor(R.color.loading_text));

        // Only a positive resource id makes the message visible; otherwise the text view is hidden
        // with GONE.
        if (messageRes > 0) {
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText(messageRes);
        } else {
            loadingText.setVisibility(View.GONE);
        }
        return dialog;
    }

    public void setCloseButtonVisibility(int visibility) {
        if (closeButton != null) {
            closeButton.setVisibility(visibility);
        }
    }

    public void setCloseClickListener(View.OnClickListener listener) {
        if (closeButton != null) {
            closeButton.setOnClickListener(listener);
        }
    }

    public void dismissDialog(){
        // Pending dismissTask callbacks are removed first. dismiss() is then called whether or not
        // the dialog is showing.
        handler.removeCallbacks(dismissTask);
        if (dialog != null){
            dialog.dismiss();
        }
    }

    @Override
    public void handleMsg(Message msg) {

    }

}
