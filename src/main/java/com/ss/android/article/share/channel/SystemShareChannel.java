/*
 * Opens the system chooser to send the share title, text and an optional attached URI as an
 * email-type message.
 */
package com.ss.android.article.share.channel;

import android.content.Context;
import android.content.Intent;

import com.ss.android.article.share.entity.BaseShareContent;

public class SystemShareChannel extends BaseShareChannel {
    private Context context;

    public SystemShareChannel(Context context){
        super();
        this.context = context;
    }

    @Override
    public boolean check(BaseShareContent shareContent) {
        if(this.context == null || shareContent ==null){
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, shareContent.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, shareContent.getText());

        // The type is set to message/rfc822.
        intent.setType("message/rfc822");
        // The attachment is added only when the content supplies an extra URI.
        if (shareContent.getExtraUri() != null) {
            intent.putExtra(Intent.EXTRA_STREAM, shareContent.getExtraUri());
        }

        // Any exception while starting the chooser is reported as a false result.
        try {
            context.startActivity(Intent.createChooser(intent, ""));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
