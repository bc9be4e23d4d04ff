/*
 * Shares a web page link to Alipay through its SDK. The API object is created lazily by initApi
 * and kept only when Alipay is installed and supports sharing; otherwise it stays null and the
 * next call tries again. check reads the fields of the share content through ShareContentReader,
 * builds a request with buildRequest and sends it. buildRequest is shared with the timeline
 * subclass.
 */
package com.ss.android.article.share.channel;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.APMediaMessage;
import com.alipay.share.sdk.openapi.APWebPageObject;
import com.alipay.share.sdk.openapi.IAPApi;
import com.alipay.share.sdk.openapi.SendMessageToZFB;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.article.share.R;
import com.ss.android.article.share.crypto.ShareConfigManager;
import com.ss.android.article.share.entity.BaseShareContent;
import com.ss.android.article.share.entity.ShareAction;
import com.ss.android.article.share.entity.ShareContentReader;

public class AlipayShareChannel extends BaseShareChannel {
    private static String TAG = "AlipayShareHelper";
    protected final String appId;
    protected Context context;
    protected IAPApi api;

    public AlipayShareChannel(Context context) {
        this.context = context;
        // A null configured id is replaced by a fixed string, so appId is never null and initApi's
        // emptiness check decides.
        if(ShareConfigManager.getAppId(ShareAction.alipay) == null){
            appId = "ALIPAY_APP_ID_PLACEHOLDER";
        }else{
            appId = ShareConfigManager.getAppId(ShareAction.alipay);
        }

    }

    public boolean isAlipayAvailable() {
        if (!initApi(false)) {
            return false;
        }
        // Requires both an installed app and a version code of at least 84.
        return (api.isZFBAppInstalled() && api.getZFBVersionCode() >= 84);
    }

    @Override
    public boolean check(BaseShareContent shareContent) {
        // Passing true makes a failed initialization show a toast explaining why.
        if (!initApi(true)) {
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
        api.sendReq(request);
        return true;
    }

    protected SendMessageToZFB.Req buildRequest(String targetUrl, String title, String text, String mediaUrl, Bitmap bitmap, byte[] bytes) {
        APWebPageObject webPageObject = new APWebPageObject();
        webPageObject.webpageUrl = targetUrl;

        APMediaMessage mediaMessage = new APMediaMessage();
        mediaMessage.title = title;
        mediaMessage.description = text;
        mediaMessage.mediaObject = webPageObject;

        // The thumbnail source is chosen by priority. A non-empty media URL wins; otherwise a
        // bitmap is used, and the raw bytes only when both are missing. For example, an empty URL
        // with a null bitmap and non-null bytes sets thumbData.
        if(!StringUtils.isEmpty(mediaUrl)){
            mediaMessage.thumbUrl = mediaUrl;
        }else{
            if(bitmap != null){
                mediaMessage.setThumbImage(bitmap);
            }else if(bytes != null){
                mediaMessage.thumbData = bytes;
            }
        }

        SendMessageToZFB.Req request = new SendMessageToZFB.Req();
        request.message = mediaMessage;

        // Tags the request with "webpage" followed by the current millisecond time.
        request.transaction = createTransaction("webpage");

        return request;
    }

    @Override
    public boolean isAvailable() {
        return initApi(false);
    }

    /**
     * Returns the cached API when present. An empty appId returns false without creating anything.
     * The API is kept only if Alipay is installed and supports the share API, and on failure it is
     * reset to null so a later call retries. Each attempt's duration is logged.
     */
    public boolean initApi(boolean isToast) {
        if (api != null) {
            return true;
        }

        if (!StringUtils.isEmpty(appId)) {
            long ts = System.currentTimeMillis();
            api = APAPIFactory.createZFBApi(context.getApplicationContext(), appId, false);

            if (!api.isZFBAppInstalled()) {
                if (isToast) {
                    Toast.makeText(context, R.string.alipay_not_install, Toast.LENGTH_SHORT).show();
                }
                api = null;
            } else {
                if (!api.isZFBSupportAPI()) { // 检测支付宝在本设备上是否支持分享功能
                    if (isToast) {
                        Toast.makeText(context, R.string.alipay_not_support_share, Toast.LENGTH_SHORT).show();
                    }
                    api = null;
                }
            }
            long tt = System.currentTimeMillis() - ts;
            Logger.d(TAG, "init apapi: " + tt);
        }

        return api != null;
    }

    private String createTransaction(String type) {
        // A null type yields only the millisecond time; otherwise the type is prefixed.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }
}
