/*
 * Copies the share link, or the share text when there is no link, to the clipboard under the share
 * title, then confirms with a toast.
 */
package com.ss.android.article.share.channel;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.clipboard.ClipboardHelper;
import com.ss.android.article.share.R;
import com.ss.android.article.share.entity.BaseShareContent;

public class ClipboardShareChannel extends  BaseShareChannel{
    private Context context;

    public ClipboardShareChannel(Context context){
        super();
        this.context = context;
    }

    @Override
    public boolean check(BaseShareContent shareContent) {
        if(context == null || shareContent == null){
            return false;
        }

        // An empty target URL falls back to the share text as the copied content.
        String url = TextUtils.isEmpty(shareContent.getTargetUrl()) ? shareContent.getText() : shareContent.getTargetUrl();

        // A null or empty title becomes an empty label.
        String title = TextUtils.isEmpty(shareContent.getTitle()) ? "" : shareContent.getTitle();

        // Copies the chosen content under the title label.
        ClipboardHelper.copyTo(context,title, url);

        // Uses the application context for the toast.
        UIUtils.displayToastWithIcon(context.getApplicationContext(), R.drawable.doneicon_popup_textpage,
                R.string.clip_sucess);

        return true;
    }
}
