/*
 * Shows a cancelable centered loading dialog and then starts a system text share, which gets the
 * dialog through a weak reference.
 */
package com.ss.android.article.share.channel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import com.ss.android.article.share.R;
import com.ss.android.article.share.entity.BaseShareContent;
import com.ss.android.article.share.image.ShareImageUtils;

import java.lang.ref.WeakReference;

public class LoadingDialogShareChannel extends BaseShareChannel {

    private Context context;

    public LoadingDialogShareChannel(Context context){
        super();
        this.context = context;
    }

    @Override
    public boolean check(BaseShareContent shareContent) {
        if (shareContent == null || context == null) {
            return false;
        }
        Context wrappedContext = context;
        // An activity that is already finishing gets no dialog and no share.
        if ((wrappedContext instanceof Activity) && (((Activity) wrappedContext).isFinishing())) {
            return false;
        }

        Dialog pd = new Dialog(wrappedContext, R.style.detail_loading_dialog);
        pd.setCancelable(true);
        pd.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pd.getWindow().setGravity(Gravity.CENTER);
        pd.setContentView(R.layout.detail_loading_dlg);
        // The share helper receives only a weak reference, so the dialog can be collected if it is
        // released elsewhere.
        WeakReference<Dialog> pdr = new WeakReference<>(pd);
        pd.show();

        // Starts the system text share and passes it the dialog reference.
        ShareImageUtils.shareTextViaSystem(context, shareContent, pdr);

        return true;
    }
}
