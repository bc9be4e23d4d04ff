/*
 * Tencent Weibo channel. prepareContent picks a default target URL and chooses an edit activity
 * from it. share then fills a ShareBuilder with text, URL, that activity, an optional image, UTM
 * data and item ids, and sends it. The base default title, default image and extra URL parameters
 * are not used.
 */
package com.ss.android.share.common.share.external.channels;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.account.SpipeData;
import com.ss.android.article.share.activity.RepostActivity;
import com.ss.android.article.share.entity.ShareAction;
import com.ss.android.article.share.entity.ShareImageBean;
import com.ss.android.article.share.entity.ShareItemIdInfo;
import com.ss.android.share.common.share.entry.UtmMedia;
import com.ss.android.article.share.channel.ShareBuilder;
import com.ss.android.common.businessinterface.share.ShareContent;
import com.ss.android.share.common.share.activity.ShareUgcActivity;
import com.ss.android.share.common.share.util.PlatformNames;
import com.ss.android.share.common.share.util.ShareUrls;

public class TxWeiboShare extends ShareChannel {

    public TxWeiboShare(Context context) {
        super(context);
        shareAction = ShareAction.txwb;
    }

    @Override
    protected ShareContent prepareContent(ShareContent content) {
        // An empty target falls back to the share-message URL, which then selects RepostActivity
        // below.
        if(TextUtils.isEmpty(content.mTargetUrl)){
            content.mTargetUrl = SpipeData.SHARE_MESSAGE_URL;
        }
        // A URL that matches neither constant leaves mEditActivity as the caller set it.
        if (content.mTargetUrl.equals(SpipeData.SHARE_MESSAGE_URL)) {
            content.mEditActivity = RepostActivity.class;
        }else if (content.mTargetUrl.equals(ShareUrls.SHARE_MEDIA_ACCOUNT_URL)) {
            content.mEditActivity = ShareUgcActivity.class;
        }
        // Only null is turned into an empty string; an empty image URL then makes share skip the
        // image.
        if(content.mImageUrl == null){
            content.mImageUrl = "";
        }
        return content;
    }

    @Override
    public boolean share(ShareContent content) {
        // isAppAvailable returns true here, so this check does not stop the share unless a
        // subclass overrides it.
        if(!isAppAvailable())
            return false;
        content = prepareContent(content);
        ShareBuilder shareBuilder = new ShareBuilder(context);
        shareBuilder.withAction(shareAction)
                .withText(content.mText)
                .withTargetUrl(content.mTargetUrl)
                .withActivityClass(content.mEditActivity);
        // An image is attached only for a non-empty URL, so a null or empty image URL sends no
        // image.
        if (!TextUtils.isEmpty(content.mImageUrl)) {
            shareBuilder.withImage(new ShareImageBean(content.mImageUrl, false));
        }
        // Caller-supplied UTM pairs are copied first, then utm_source is added with platform name
        // 6.
        final UtmMedia utmMedia = new UtmMedia();
        if (content.mUtiMedia != null) {
            utmMedia.addMap(content.mUtiMedia);
        }
        utmMedia.addKeyValue("utm_source", PlatformNames.getPlatformName(6));
        shareBuilder.withUtmMedia(utmMedia);

        // Item ids are copied field by field into a ShareItemIdInfo; when they are absent, no item
        // info is attached.
        if (content.mShareItemIds != null) {
            final ShareItemIdInfo itemIdInfo =new ShareItemIdInfo(content.mShareItemIds.mGroupId, content.mShareItemIds.mItemId, content.mShareItemIds.mAggrType,
                    content.mShareItemIds.mShareType, content.mShareItemIds.mAdId);
            shareBuilder.withItemIdInfo(itemIdInfo);
        }
        return shareBuilder.send();
    }
    
    /**
     * Reports the app as available without any check.
     */
    public boolean isAppAvailable(){
        return true;
    }

}
