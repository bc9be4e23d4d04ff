/*
 * Shares through the Alipay SDK. The constructor creates an IAPApi client for the configured app
 * id. share checks that the Alipay app is installed and supports the share API, then hands off to
 * the base ShareChannel flow. getExtraParams supplies two query pairs that the base class appends
 * to the target URL.
 */
package com.ss.android.share.common.share.external.channels;

import android.content.Context;
import android.widget.Toast;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.IAPApi;
import com.ss.android.article.share.R;
import com.ss.android.article.share.crypto.ShareConfigManager;
import com.ss.android.article.share.entity.ShareAction;
import com.ss.android.common.businessinterface.share.ShareContent;

import java.util.HashMap;
import java.util.Map;

public class AlipayShare extends ShareChannel{
    
    /**
     * Created once in the constructor. AlipayShqShare also reads it to query the installed Alipay
     * version code.
     */
    protected IAPApi api = null;

    public AlipayShare(Context context) {
        super(context);
        shareAction = ShareAction.alipay;
        // Falls back to the built-in app id when none is configured
        String appId = ShareConfigManager.getAppId(ShareAction.alipay) == null ? "YOUR_ALIPAY_APP_ID" : ShareConfigManager.getAppId(ShareAction.alipay);
        // The client is built with the application context, not the context stored for this
        // channel.
        api = APAPIFactory.createZFBApi(context.getApplicationContext(), appId, false);
    }
    
    @Override
    public boolean share(ShareContent content) {
        // Returns false before prepareContent runs, so an unavailable app leaves the caller's
        // content unchanged.
        if(!isAppAvailable())
            return false;
        return super.share(content);
    }
    
    @Override
    protected Map<String, String> getExtraParams(){
        // ShareChannel.prepareContent reads this map and adds each pair to the target URL through
        // addParams.
        Map<String, String> extra = new HashMap<>();
        extra.put("tt_from", "alipay");
        extra.put("utm_source", "alipay");
        return extra;
    }

    /**
     * Checks install first, then API support. Only the first failing check shows its toast, and
     * the method returns false right after it.
     */
    public boolean isAppAvailable() {
        if (!api.isZFBAppInstalled()) {
            Toast.makeText(context, R.string.alipay_not_install, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!api.isZFBSupportAPI()) {
            Toast.makeText(context, R.string.alipay_not_support_share, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

}
