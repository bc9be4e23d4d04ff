/*
 * Turns a Question into the title, text, image and target link that a share platform needs, plus a
 * response entry and an analytics event. initProperties, the base builder's hook, casts the
 * content to Question and fills the fields through populateShareContent. setShareSource and
 * setEventName are then chained before build. They only touch mRespEntry if one exists, and
 * populateShareContent creates one only for the seven platforms in its first branch. WeChat and QQ
 * links get tracking parameters from buildShareUrl, while the other platforms use the raw share
 * URL.
 */
package com.ss.android.wenda.share;

import android.text.TextUtils;

import com.bytedance.article.common.utils.StringParseUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;
import com.ss.android.common.Global;
import com.ss.android.common.businessinterface.share.ShareContent;
import com.ss.android.common.businessinterface.share.ShareContentBuilder;
import com.ss.android.common.businessinterface.share.ShareType;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.common.Question;
import com.ss.android.wenda.api.entity.common.ShareInfo;

import org.json.JSONObject;

public class QuestionShareContentBuilder extends ShareContentBuilder {

    @Override
    protected void initProperties(ShareType.Share share, Object content) {
        populateShareContent(share, (Question) content);
    }

    public QuestionShareContentBuilder(ShareType.Share platformType, Question question) {
        super(platformType, question);
    }

    /**
     * 设置分享来源
     */
    public QuestionShareContentBuilder setShareSource (int shareSource) {
        if (mRespEntry != null) {
            mRespEntry.shareSource = shareSource;
        }
        return this;
    }

    public QuestionShareContentBuilder setEventName(String eventName) {
        if(mRespEntry != null) {
            mRespEntry.eventName = eventName;
        }
        Question question = ((Question) getShareContent());
        // Builds a fresh event on each call. The event value is the question id parsed to a long,
        // and the source extra is taken from share_data.share_source.
        mEvent = new ShareContent.Event();
        mEvent.mEventName = eventName;
        mEvent.mValue = StringParseUtils.parseLong(question.qid);
        if(question.share_data != null && !TextUtils.isEmpty(question.share_data.share_source)) {
            mEvent.extJon = new JSONObject();
        }
        try{
            mEvent.extJon.put("source", question.share_data.share_source);
        }catch (Exception e) {

        }
        return this;
    }

    /**
     * Expects share_data to be non-null for every platform; QuestionShareDialogHelper only offers
     * share platforms when it is set.
     */
    protected void populateShareContent(ShareType.Share shareType, Question question) {
        ShareInfo shareInfo = question.share_data;
        if (shareType == ShareType.Share.WX_TIMELINE || shareType == ShareType.Share.WX
                || shareType == ShareType.Share.QQ
                || shareType == ShareType.Share.QZONE
                || shareType == ShareType.Share.ALIPAY
                || shareType == ShareType.Share.ALIPAY_SHQ
                || shareType == ShareType.Share.DINGDING) {
            // These are the defaults for every platform in this branch. The branches below
            // override the link and, for Alipay, replace everything with the raw share data.
            mTitle = getShareTitle(shareInfo);
            mText = getShareText(shareInfo);
            mImageUrl = getShareImageUrl(shareInfo);
            boolean shareToWXMoments = shareType == ShareType.Share.WX_TIMELINE;
            if (shareType == ShareType.Share.WX || shareType == ShareType.Share.WX_TIMELINE) {
                // WeChat tags both tt_from and utm_source as weixin or weixin_moments, depending
                // on whether the target is the timeline.
                mTargetUrl = buildShareUrl(shareInfo, shareToWXMoments ? "weixin_moments" : "weixin", shareToWXMoments ? "weixin_moments" : "weixin");
                mText = shareToWXMoments ? mText : getShareText(shareInfo);
            } else if (shareType == ShareType.Share.QQ || shareType == ShareType.Share.QZONE) {
                // QQ and QZone share tt_from mobile_qq and differ only in utm_source, which is
                // qzone for QZONE.
                mTargetUrl = buildShareUrl(shareInfo, "mobile_qq", shareType == ShareType.Share.QZONE ? "qzone" : "mobile_qq");
            } else if (shareType == ShareType.Share.ALIPAY || shareType == ShareType.Share.ALIPAY_SHQ) {
                // Alipay uses the share data as is, without the app-name title fallback or the
                // default image. It flags the ALIPAY_SHQ target through shareToWXMoments, so that
                // target is reported with shareType 1.
                mTitle = shareInfo.title;
                mText = shareInfo.content;
                mTargetUrl = shareInfo.share_url;
                mImageUrl = shareInfo.image_url;
                shareToWXMoments = shareType == ShareType.Share.ALIPAY_SHQ;
            } else if (shareType == ShareType.Share.DINGDING) {
                mTargetUrl = shareInfo.share_url;
            }
            mRespEntry = new ShareContent.RespEntry();
            mRespEntry.title = mTitle;
            // 1 for WX_TIMELINE and ALIPAY_SHQ, 0 for the other five platforms.
            mRespEntry.shareType = shareToWXMoments ? 1 : 0;
            try {
                // A non-numeric share_source only leaves questionId at its default; the failure is
                // printed, not rethrown.
                mRespEntry.questionId = Long.valueOf(shareInfo.share_source);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (shareType == ShareType.Share.LINK) {
            mTitle = getShareTitle(shareInfo);
            mText = shareInfo.share_url;
        } else if (shareType == ShareType.Share.TEXT) {
            mTitle = getShareTitle(shareInfo);
            mText = shareInfo.content;
        }

    }

    private String getShareTitle(ShareInfo shareInfo) {
        String title = shareInfo.title;
        if (StringUtils.isEmpty(title)) {
            title = Global.getInstance().getApplicationContext().getString(R.string.app_name);
        }
        return title;
    }

    private String buildShareUrl(ShareInfo shareInfo, String tt_from, String utm_source) {
        String shareInfoUrl = shareInfo.share_url;
        // Any empty input yields an empty link rather than an untracked one.
        if (StringUtils.isEmpty(shareInfoUrl) || StringUtils.isEmpty(tt_from) || StringUtils.isEmpty(utm_source)) {
            return "";
        }

        UrlBuilder urlBuilder = new UrlBuilder(shareInfoUrl);
        if (!StringUtils.isEmpty(tt_from)) {
            if ("weixin".equals(tt_from) || "weixin_moments".equals(tt_from)) {
                // Only WeChat targets get the share counter. For QZone, the calls below add
                // tt_from=mobile_qq, utm_source=qzone and the two fixed utm parameters.
                urlBuilder.addParam("wxshare_count", 1);
            }
            urlBuilder.addParam("tt_from", tt_from);
        }
        if (!StringUtils.isEmpty(utm_source)) {
            urlBuilder.addParam("utm_source", utm_source);
        }
        urlBuilder.addParam("utm_medium", "topic_android");
        urlBuilder.addParam("utm_campaign", "client_share");
        return urlBuilder.build();
    }

    private String getShareText(ShareInfo shareInfo) {
        return shareInfo.content;
    }

    private static String getShareImageUrl(ShareInfo shareInfo) {
        String imageUrl = shareInfo.image_url;
        // An empty image URL is replaced by a fixed default image.
        if (StringUtils.isEmpty(imageUrl)) {
            imageUrl = "http://cdn.example/origin/1a6d000aa0c54735f8ce";
        }
        return imageUrl;
    }
}
