/*
 * Text channel that applies the base defaults, then sends title and text with the text action.
 */
package com.ss.android.share.common.share.external.channels;

import android.content.Context;

import com.ss.android.article.share.entity.ShareAction;
import com.ss.android.article.share.channel.ShareBuilder;
import com.ss.android.common.businessinterface.share.ShareContent;

public class TextShare extends ShareChannel {

    public TextShare(Context context) {
        super(context);
        shareAction = ShareAction.text;
    }
    
    @Override
    public boolean share(ShareContent content) {
        // prepareContent still rebuilds the target URL and sets a default image, but neither is
        // passed to the builder.
        content = prepareContent(content);
        return new ShareBuilder(context)
                .withAction(shareAction)
                .withTitle(content.mTitle)
                .withText(content.mText)
                .send();
    }

}
