/*
 * Message channel that sends only the content text through ShareBuilder with the message action.
 */
package com.ss.android.share.common.share.external.channels;

import android.content.Context;

import com.ss.android.article.share.entity.ShareAction;
import com.ss.android.article.share.channel.ShareBuilder;
import com.ss.android.common.businessinterface.share.ShareContent;

public class MessageShare extends ShareChannel {

    public MessageShare(Context context) {
        super(context);
        shareAction = ShareAction.message;
    }

    @Override
    public boolean share(ShareContent content) {
        // There is no prepareContent call, so title, image and URL are ignored and an empty text
        // is sent as is.
        return new ShareBuilder(context)
                .withAction(shareAction)
                .withText(content.mText)
                .send();
    }

}
