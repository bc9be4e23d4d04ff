/*
 * Reuses QqShare's availability check, toast and base share flow, changing only the action to
 * qzone.
 */
package com.ss.android.share.common.share.external.channels;

import android.content.Context;

import com.ss.android.article.share.entity.ShareAction;

public class QzoneShare extends QqShare {

    public QzoneShare(Context context) {
        super(context);
        shareAction = ShareAction.qzone;
    }

}
