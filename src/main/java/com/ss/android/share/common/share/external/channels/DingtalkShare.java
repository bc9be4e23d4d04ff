/*
 * DingTalk channel. share checks through the DingTalk SDK that the app is installed and supports
 * the share API, then delegates to the base ShareChannel flow, which adds no extra URL parameters
 * here.
 */
package com.ss.android.share.common.share.external.channels;

import android.content.Context;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.ss.android.article.share.crypto.ShareConfigManager;
import com.ss.android.article.share.entity.ShareAction;
import com.ss.android.common.businessinterface.share.ShareContent;

public class DingtalkShare extends ShareChannel{

    public DingtalkShare(Context context) {
        super(context);
        shareAction = ShareAction.dingding;
    }

    @Override
    public boolean share(ShareContent content) {
        if(!isAppAvailable())
            return false;
        return super.share(content);
    }
    
    public boolean isAppAvailable(){
        // Builds a new API client on every check, using the app id ShareConfigManager returns for
        // this package. Unlike AlipayShare, no toast is shown when a check fails.
        IDDShareApi api = DDShareApiFactory.createDDShareApi(context, ShareConfigManager.getAppIdForPackage(context), false);
        return api.isDDAppInstalled() && api.isDDSupportAPI();
    }
    
}
