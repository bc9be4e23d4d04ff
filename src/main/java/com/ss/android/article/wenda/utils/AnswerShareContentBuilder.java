/*
 * Builds share content for an answer from its share_data. The base builder calls initProperties
 * with the answer, and fillShareContent sets the title, text, image, target URL and a response
 * entry for the chosen platform. WeChat and QQ targets get tracking parameters through
 * buildShareUrl, while Alipay and DingDing use the plain share URL. LINK and TEXT set only title
 * and text, and any other item leaves all fields unset.
 */
package com.ss.android.article.wenda.utils;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;
import com.ss.android.article.base.R;
import com.ss.android.common.Global;
import com.ss.android.common.businessinterface.share.ShareContent;
import com.ss.android.common.businessinterface.share.ShareContentBuilder;
import com.ss.android.common.businessinterface.share.ShareType;
import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.entity.common.ShareInfo;

public class AnswerShareContentBuilder extends ShareContentBuilder {
    @Override
    protected void initProperties(ShareType.Share shareItem, Object data) {
        // data must be an Answer, or the cast throws ClassCastException.
        fillShareContent(shareItem, (Answer) data);
    }

    public AnswerShareContentBuilder(ShareType.Share shareItem, Answer answer) {
        super(shareItem, answer);
    }

    protected void fillShareContent(ShareType.Share shareItem, Answer answer) {
        // share_data must be non-null for every item this method handles.
        ShareInfo shareInfo = answer.share_data;
        if (shareItem == ShareType.Share.WX_TIMELINE
                || shareItem == ShareType.Share.WX
                || shareItem == ShareType.Share.QQ
                || shareItem == ShareType.Share.QZONE
                || shareItem == ShareType.Share.ALIPAY
                || shareItem == ShareType.Share.ALIPAY_SHQ
                || shareItem == ShareType.Share.DINGDING) {
            // Defaults for the seven app platforms: the title falls back to the app name and the
            // image to a fixed default URL. The branches below may override them.
            mTitle = getShareTitle(shareInfo);
            mText = getShareText(shareInfo);
            mImageUrl = getShareImageUrl(shareInfo);

            // Only WX_TIMELINE and ALIPAY_SHQ end with this true, because the WeChat branch
            // reassigns it. It becomes shareType 1, and every other item gets 0.
            boolean isShareToFriends = shareItem == ShareType.Share.WX;

            if (shareItem == ShareType.Share.WX_TIMELINE || shareItem == ShareType.Share.WX) {
                isShareToFriends = shareItem == ShareType.Share.WX_TIMELINE;
                String tt_from = isShareToFriends ? "weixin_moments" : "weixin";
                // WX_TIMELINE uses weixin_moments for both tt_from and utm_source, and WX uses
                // weixin for both.
                mTargetUrl = buildShareUrl(shareInfo, tt_from, isShareToFriends ? "weixin_moments" : "weixin");
                mText = isShareToFriends ? mText : getShareText(shareInfo);
            } else if (shareItem == ShareType.Share.QQ || shareItem == ShareType.Share.QZONE) {
                String utm_source = shareItem == ShareType.Share.QZONE ? "qzone" : "mobile_qq";
                // QQ and QZONE both send tt_from mobile_qq and differ only in utm_source.
                mTargetUrl = buildShareUrl(shareInfo, "mobile_qq", utm_source);
            } else if (shareItem == ShareType.Share.ALIPAY
                    || shareItem == ShareType.Share.ALIPAY_SHQ) {
                // Alipay takes the raw fields with no fallbacks, so an empty title or image here
                // replaces the defaults set above.
                mTitle = shareInfo.title;
                mText = shareInfo.content;
                mTargetUrl = shareInfo.share_url;
                mImageUrl = shareInfo.image_url;
                isShareToFriends = shareItem == ShareType.Share.ALIPAY_SHQ;
            } else if (shareItem == ShareType.Share.DINGDING) {
                mTargetUrl = shareInfo.share_url;
            }

            mRespEntry = new ShareContent.RespEntry();
            mRespEntry.title = mTitle;
            mRespEntry.shareType = isShareToFriends ? 1 : 0;

            // A missing or non-numeric share_source throws NumberFormatException. The stack trace
            // is printed and answerId stays unset.
            try {
                mRespEntry.answerId = Long.valueOf(shareInfo.share_source);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        } else if (shareItem == ShareType.Share.LINK) {
            // LINK shares the bare URL as its text. Neither LINK nor TEXT applies fallbacks.
            mTitle = answer.share_data.title;
            mText = answer.share_data.share_url;
        } else if (shareItem == ShareType.Share.TEXT) {
            mTitle = answer.share_data.title;
            mText = answer.share_data.content;
        }
    }

    private String getShareTitle(ShareInfo shareInfo) {
        String title = shareInfo.title;
        if (StringUtils.isEmpty(title)) {
            title = Global.getInstance().getApplicationContext().getString(R.string.app_name);
        }
        return title;
    }

    /**
     * Returns an empty string if the URL or either tag is empty. Example: WX_TIMELINE adds
     * wxshare_count=1, tt_from=weixin_moments, utm_source=weixin_moments, utm_medium=topic_android
     * and utm_campaign=client_share.
     */
    private String buildShareUrl(ShareInfo shareInfo, String tt_from, String utm_source) {
        String shareUrl = shareInfo.share_url;
        if (StringUtils.isEmpty(shareUrl) || StringUtils.isEmpty(tt_from) || StringUtils.isEmpty(utm_source)) {
            return "";
        }
        String utm_medium = "topic_android";
        String utm_campaign = "client_share";
        UrlBuilder urlBuilder = new UrlBuilder(shareUrl);
        if (!StringUtils.isEmpty(tt_from)) {
            if ("weixin".equals(tt_from) || "weixin_moments".equals(tt_from)) {
                urlBuilder.addParam("wxshare_count", 1);
            }
            urlBuilder.addParam("tt_from", tt_from);
        }
        if (!StringUtils.isEmpty(utm_source)) {
            urlBuilder.addParam("utm_source", utm_source);
        }
        urlBuilder.addParam("utm_medium", utm_medium);
        urlBuilder.addParam("utm_campaign", utm_campaign);
        return urlBuilder.build();
    }

    /**
     * No fallback, so a null content is returned as it is.
     */
    private String getShareText(ShareInfo shareInfo) {
        return shareInfo.content;
    }

    private String getShareImageUrl(ShareInfo shareInfo) {
        String imageUrl = shareInfo.image_url;
        if (StringUtils.isEmpty(imageUrl)) {
            imageUrl = "http://cdn.example/origin/1a6d000aa0c54735f8ce";
        }
        return imageUrl;
    }
}
