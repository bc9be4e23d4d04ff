/*
 * QQ channel. share checks QqHelper availability and shows a not-installed toast when QQ is
 * unavailable. Otherwise it runs the base ShareChannel flow with the qq action.
 */
package com.ss.android.share.common.share.external.channels;

import android.content.Context;

import com.ss.android.account.helper.QqHelper;
import com.ss.android.article.share.entity.ShareAction;
import com.ss.android.common.businessinterface.share.ShareContent;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.share.common.share.R;

public class QqShare extends ShareChannel {

    public QqShare(Context context) {
        super(context);
        shareAction = ShareAction.qq;
    }

    @Override
    public boolean share(ShareContent content) {
        // The toast comes from share, not from isAppAvailable, so a direct isAppAvailable call
        // shows nothing.
        if (!isAppAvailable()) {
            ToastUtils.showToast(context, R.string.toast_qq_not_install, R.drawable.close_popup_textpage);
            return false;
        }
        return super.share(content);
    }

    public boolean isAppAvailable() {
        return QqHelper.isAvailable(context);
    }

}
