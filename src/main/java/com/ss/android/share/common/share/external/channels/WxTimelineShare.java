/*
 * Reuses WxShare's availability check, settings update and send flow, changing only the action to
 * wxtimeline.
 */
package com.ss.android.share.common.share.external.channels;

import android.content.Context;

import com.ss.android.article.share.entity.ShareAction;

public class WxTimelineShare extends WxShare {

    public WxTimelineShare(Context context) {
        super(context);
        shareAction = ShareAction.wxtimeline;
    }

}
