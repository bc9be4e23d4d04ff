/*
 * Sends the same Alipay web-page request to the timeline scene, and only when the installed Alipay
 * passes the version check of at least 84.
 */
package com.ss.android.article.share.channel;

import android.content.Context;

import com.alipay.share.sdk.openapi.SendMessageToZFB;
import com.ss.android.article.share.entity.BaseShareContent;
import com.ss.android.article.share.entity.ShareContentReader;

public class AlipayTimelineShareChannel extends AlipayShareChannel {

    public AlipayTimelineShareChannel(Context context) {
        super(context);
    }

    @Override
    public boolean check(BaseShareContent shareContent) {
        // Goes through initApi(false), so unlike the parent's check no toast is shown when Alipay
        // is missing.
        if (!isAlipayAvailable()) {
            return false;
        }
        if (shareContent == null || context == null) {
            return false;
        }
        ShareContentReader shareContentWrapper = new ShareContentReader(shareContent);
        SendMessageToZFB.Req request = buildRequest(shareContentWrapper.getTargetUrl()
                , shareContentWrapper.getTitle()
                , shareContentWrapper.getText()
                , shareContentWrapper.getMediaUrl()
                , shareContentWrapper.getMediaBitmap()
                , shareContentWrapper.getImageBytes(context)
        );
        // Share to the Alipay timeline scene
        request.scene = 1;
        // Sends the request that buildRequest assembled, with scene set to 1.
        api.sendReq(request);
        return true;
    }

    @Override
    public boolean isAvailable() {
        return isAlipayAvailable();
    }

    @Override
    public boolean isAlipayAvailable() {
        if (!initApi(false)) {
            return false;
        }
        return (api.isZFBAppInstalled() && api.getZFBVersionCode() >= 84);
    }
}
