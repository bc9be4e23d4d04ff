/*
 * Mail channel that fills in a default title when none is set, then sends title and text with the
 * mail action.
 */
package com.ss.android.share.common.share.external.channels;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.article.share.entity.ShareAction;
import com.ss.android.article.share.channel.ShareBuilder;
import com.ss.android.common.businessinterface.share.ShareContent;

public class MailShare extends ShareChannel {

    public MailShare(Context context) {
        super(context);
        shareAction = ShareAction.mail;
    }

    @Override
    protected ShareContent prepareContent(ShareContent content) {
        if(TextUtils.isEmpty(content.mTitle)){
            content.mTitle = "悟空问答";
        }
        return content;
    }

    @Override
    public boolean share(ShareContent content) {
        content = prepareContent(content);
        // Neither the target URL nor the image is passed to the builder, so only title and text
        // reach the mail.
        return new ShareBuilder(context)
                .withAction(shareAction)
                .withTitle(content.mTitle)
                .withText(content.mText)
                .send();
    }

}
