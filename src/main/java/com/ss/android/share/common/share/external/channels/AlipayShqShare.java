/*
 * Alipay variant with the alishq action. It also requires the installed Alipay version code to be
 * at least 84.
 */
package com.ss.android.share.common.share.external.channels;

import android.content.Context;

import com.ss.android.article.share.entity.ShareAction;

public class AlipayShqShare extends AlipayShare {

    public AlipayShqShare(Context context) {
        super(context);
        shareAction = ShareAction.alishq;
    }

    @Override
    public boolean isAppAvailable() {
        return super.isAppAvailable() && api.getZFBVersionCode() >= 84;
    }

}
