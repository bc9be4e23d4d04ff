/*
 * Turns a ShareInfo into share content for the item chosen in the share dialog. The base builder
 * calls initProperties with the data, and fillShareContent sets the title, text, image, target URL
 * and a response entry for each platform. getShareTitle and getShareText fall back to app strings
 * when the fields are empty. The Alipay title and the LINK fields skip those fallbacks. WeChat and
 * QQ targets get tracking parameters through buildShareUrl, while Alipay and DingDing use the
 * plain URL.
 */
package com.ss.android.article.wenda.utils;

import android.text.TextUtils;

import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;
import com.ss.android.article.base.R;
import com.ss.android.common.Global;
import com.ss.android.common.businessinterface.share.ShareContent;
import com.ss.android.common.businessinterface.share.ShareContentBuilder;
import com.ss.android.common.businessinterface.share.ShareType;
import com.ss.android.wenda.api.entity.common.ShareInfo;

public class ShareInfoContentBuilder extends ShareContentBuilder {
    @Override
    protected void initProperties(ShareType.Share shareItem, Object data) {
        // data must be a ShareInfo, or the cast throws ClassCastException.
        fillShareContent(shareItem, (ShareInfo) data);
    }

    public ShareInfoContentBuilder(ShareType.Share shareItem, ShareInfo shareInfo) {
        super(shareItem, shareInfo);
    }

    protected void fillShareContent(ShareType.Share shareItem, ShareInfo shareInfo) {
        if (shareItem == ShareType.Share.WX_TIMELINE
                || shareItem == ShareType.Share.WX
                || shareItem == ShareType.Share.QQ
                || shareItem == ShareType.Share.QZONE
                || shareItem == ShareType.Share.ALIPAY
                || shareItem == ShareType.Share.ALIPAY_SHQ
                || shareItem == ShareType.Share.DINGDING) {
            mTitle = getShareTitle(shareInfo);
            mText = getShareText(shareInfo);
            mImageUrl = getShareImageUrl(shareInfo);

            // Ends true only for WX_TIMELINE and ALIPAY_SHQ, which become shareType 1. QQ, QZONE
            // and DINGDING keep false and get 0.
            boolean isShareToFriends = shareItem == ShareType.Share.WX;

            if (shareItem == ShareType.Share.WX_TIMELINE || shareItem == ShareType.Share.WX) {
                isShareToFriends = shareItem == ShareType.Share.WX_TIMELINE;
                String tt_from = isShareToFriends ? "weixin_moments" : "weixin";
                // Example: WX_TIMELINE yields weixin_moments for both tt_from and utm_source, and
                // WX yields weixin for both.
                mTargetUrl = buildShareUrl(shareInfo, tt_from, isShareToFriends ? "weixin_moments" : "weixin");
                mText = isShareToFriends ? mText : getShareText(shareInfo);
            } else if (shareItem == ShareType.Share.QQ || shareItem == ShareType.Share.QZONE) {
                // QZONE differs from QQ only in utm_source. tt_from is mobile_qq for both.
                String utm_source = shareItem == ShareType.Share.QZONE ? "qzone" : "mobile_qq";
                mTargetUrl = buildShareUrl(shareInfo, "mobile_qq", utm_source);
            } else if (shareItem == ShareType.Share.ALIPAY
                    || shareItem == ShareType.Share.ALIPAY_SHQ) {
                // The title and image are taken raw here, so empty values replace the fallbacks
                // set above.
                mTitle = shareInfo.title;
                mText = getShareText(shareInfo);
                mTargetUrl = shareInfo.share_url;
                mImageUrl = shareInfo.image_url;
                isShareToFriends = shareItem == ShareType.Share.ALIPAY_SHQ;
            } else if (shareItem == ShareType.Share.DINGDING) {
                mTargetUrl = shareInfo.share_url;
            }

            // Only the title and share type are filled into the entry.
            mRespEntry = new ShareContent.RespEntry();
            mRespEntry.title = mTitle;
            mRespEntry.shareType = isShareToFriends ? 1 : 0;

        } else if (shareItem == ShareType.Share.LINK) {
            mTitle = shareInfo.title;
            // LINK shares the bare URL as its text, without tracking parameters.
            mText = shareInfo.share_url;
        } else if (shareItem == ShareType.Share.TEXT) {
            mTitle = shareInfo.title;
            mText = getShareText(shareInfo);
        }
    }

    private String getShareTitle(ShareInfo shareInfo) {
        String title = shareInfo.title;
        if (TextUtils.isEmpty(title)) {
            title = Global.getInstance().getApplicationContext().getString(R.string.app_name);
        }
        return title;
    }

    /**
     * Returns an empty string when the share URL or either tag is empty, which leaves the target
     * URL empty. Otherwise it adds wxshare_count=1 for WeChat tags, then tt_from, utm_source,
     * utm_medium=topic_android and utm_campaign=client_share.
     */
    private String buildShareUrl(ShareInfo shareInfo, String tt_from, String utm_source) {
        String shareUrl = shareInfo.share_url;
        if (TextUtils.isEmpty(shareUrl) || TextUtils.isEmpty(tt_from) || TextUtils.isEmpty(utm_source)) {
            return "";
        }
        String utm_medium = "topic_android";
        String utm_campaign = "client_share";
        UrlBuilder urlBuilder = new UrlBuilder(shareUrl);
        if (!TextUtils.isEmpty(tt_from)) {
            if ("weixin".equals(tt_from) || "weixin_moments".equals(tt_from)) {
                urlBuilder.addParam("wxshare_count", 1);
            }
            urlBuilder.addParam("tt_from", tt_from);
        }
        if (!TextUtils.isEmpty(utm_source)) {
            urlBuilder.addParam("utm_source", utm_source);
        }
        urlBuilder.addParam("utm_medium", utm_medium);
        urlBuilder.addParam("utm_campaign", utm_campaign);
        return urlBuilder.build();
    }

    /**
     * Falls back to the app's default share text when content is null or empty.
     */
    private String getShareText(ShareInfo shareInfo) {
        String shareText = shareInfo.content;
        if (TextUtils.isEmpty(shareText)) {
            shareText = Global.getInstance().getApplicationContext().getString(R.string.share_default_content);
        }
        return shareText;
    }

    /**
     * Falls back to a fixed default image URL when none is set.
     */
    private static String getShareImageUrl(ShareInfo shareInfo) {
        String imageUrl = shareInfo.image_url;
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = "http://cdn.example/origin/1a6d000aa0c54735f8ce";
        }
        return imageUrl;
    }
}
