/*
 * Shares a web page link to DingTalk through its SDK. The API is created once in the constructor,
 * and isAvailable requires DingTalk to be installed and to support the API. check always returns
 * true after sending, for any non-null content and context.
 */
package com.ss.android.article.share.channel;

import android.content.Context;
import android.text.TextUtils;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.article.share.R;
import com.ss.android.article.share.crypto.ShareConfigManager;
import com.ss.android.article.share.entity.BaseShareContent;
import com.ss.android.article.share.entity.ShareImageBean;
import com.ss.android.common.app.AbsApplication;

public class DingTalkShareChannel extends BaseShareChannel {

    private Context context;
    private IDDShareApi api;

    public DingTalkShareChannel(Context context) {
        super();
        this.context = context;

        // When the given context belongs to another package, the application instance is used
        // instead, so the app id lookup and API creation use this app's package.
        if (AbsApplication.getInst() != null && !TextUtils.equals(this.context.getPackageName(), AbsApplication.getInst().getPackageName())) {
            this.context = AbsApplication.getInst();
        }
        // The app id is resolved from the package of the context chosen above.
        api = DDShareApiFactory.createDDShareApi(this.context, ShareConfigManager.getAppIdForPackage(this.context), false);
    }

    @Override
    public boolean isAvailable() {
        return api.isDDAppInstalled()
                &&
                api.isDDSupportAPI();
    }

    @Override
    public boolean check(BaseShareContent shareContent) {
        if (context == null || shareContent == null) {
            return false;
        }

        DDWebpageMessage webpageMessage = new DDWebpageMessage();
        webpageMessage.mUrl = shareContent.getTargetUrl();

        DDMediaMessage mediaMessage = new DDMediaMessage();
        mediaMessage.mMediaObject = webpageMessage;
        // An empty title falls back to the app name, and an empty text to the short share slogan.
        mediaMessage.mTitle = StringUtils.isEmpty(shareContent.getTitle()) ? context.getString(R.string.app_name)
                : shareContent.getTitle();
        mediaMessage.mContent = StringUtils.isEmpty(shareContent.getText()) ? context.getString(R.string.html_share_slogan_short) : shareContent.getText();

        ShareImageBean shareImageBean = shareContent.getMedia();
        // Uses the media image URL when present; otherwise a fixed default thumbnail URL.
        if ((shareImageBean != null) && (!StringUtils.isEmpty(shareImageBean.getUrl()))) {
            mediaMessage.mThumbUrl = shareContent.getMedia().getUrl();
        } else {
            mediaMessage.mThumbUrl = "http://cdn.example/medium/6399/2275149767";
        }

        SendMessageToDD.Req req = new SendMessageToDD.Req();
        req.mMediaMessage = mediaMessage;
        // Hands the request to the DingTalk API.
        api.sendReq(req);

        return true;
    }
}
