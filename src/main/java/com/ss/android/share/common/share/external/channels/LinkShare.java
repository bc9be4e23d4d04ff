/*
 * Link channel that sends the raw title, text and target URL through ShareBuilder with the link
 * action.
 */
package com.ss.android.share.common.share.external.channels;

import android.content.Context;

import com.ss.android.article.share.entity.ShareAction;
import com.ss.android.article.share.channel.ShareBuilder;
import com.ss.android.common.businessinterface.share.ShareContent;

public class LinkShare extends ShareChannel {

    public LinkShare(Context context) {
        super(context);
        shareAction = ShareAction.link;
    }

    @Override
    public boolean share(ShareContent content) {
        // prepareContent is not called, so an empty title stays empty and the target URL gets no
        // extra parameters.
        return new ShareBuilder(context)
                .withAction(shareAction)
                .withTitle(content.mTitle)
                .withText(content.mText)
                .withTargetUrl(content.mTargetUrl)
                .send();
    }

}
