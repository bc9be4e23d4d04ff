/*
 * Copy-link channel that sends the raw title, text and target URL through ShareBuilder with the
 * copy_link action.
 */
package com.ss.android.share.common.share.external.channels;

import android.content.Context;

import com.ss.android.article.share.entity.ShareAction;
import com.ss.android.article.share.channel.ShareBuilder;
import com.ss.android.common.businessinterface.share.ShareContent;

public class CopyLinkShare extends ShareChannel {

    public CopyLinkShare(Context context) {
        super(context);
        shareAction = ShareAction.copy_link;
    }

    @Override
    public boolean share(ShareContent content) {
        // Skips prepareContent, so no default title, default image or extra URL parameters are
        // applied, and an empty title passes through as is.
        return new ShareBuilder(context)
                .withAction(shareAction)
                .withTitle(content.mTitle)
                .withText(content.mText)
                .withTargetUrl(content.mTargetUrl)
                .send();
    }

}
