/*
 * WeChat chat channel. share verifies WeChat through WeChatShareHelper, then sets
 * ShareConfigManager's enabled flag from the app's share-image download setting. It applies the
 * base defaults and sends through a ShareBuilder whose extended-object mode follows ShareSettings.
 * WxTimelineShare reuses this flow with the timeline action.
 */
package com.ss.android.share.common.share.external.channels;

import android.content.Context;

import com.ss.android.article.base.app.AppData;
import com.ss.android.article.share.crypto.ShareConfigManager;
import com.ss.android.article.share.entity.ShareAction;
import com.ss.android.article.share.entity.ShareImageBean;
import com.ss.android.article.share.channel.ShareBuilder;
import com.ss.android.article.share.channel.WeChatShareHelper;
import com.ss.android.common.businessinterface.share.ShareContent;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.share.common.share.R;
import com.ss.android.share.common.share.util.ShareSettings;

public class WxShare extends ShareChannel {
    
    public WxShare(Context context) {
        super(context);
        shareAction = ShareAction.wx;
    }

    @Override
    public boolean share(ShareContent content) {
        // When WeChat is unavailable, the toast is shown and false is returned before any settings
        // or content change.
        if (!isAppAvailable()) {
            ToastUtils.showToast(context, R.string.toast_weixin_not_install, R.drawable.close_popup_textpage);
            return false;
        }

        AppData articleAppContext = AppData.getInstance();
        // Runs on every share, before the builder is created, so the flag follows the current
        // setting at send time.
        ShareConfigManager.setEnabled(articleAppContext.getAppSettings().getWdSettingHelper().isShareDownloadImageEnable());

        content = prepareContent(content);
        // Read once and used for both the builder mode and the extra-string decision, so the two
        // agree within one share.
        boolean enableExtendedObject = ShareSettings.isExtendedObjectEnabled();
        ShareBuilder builder = new ShareBuilder(context, enableExtendedObject);
        // Unlike the base flow, the image bean carries mIsVideo instead of a fixed false.
        builder.withAction(shareAction)
                .withTitle(content.mTitle)
                .withText(content.mText)
                .withImage(new ShareImageBean(content.mImageUrl, content.mIsVideo))
                .withTargetUrl(content.mTargetUrl);
        // The extra string is attached only in extended-object mode.
        if (enableExtendedObject) {
            builder.withExtraString(content.mExtraString);
        }
        return builder.send();
    }
    
    public boolean isAppAvailable(){
        // Reads ShareSettings on its own, so availability is checked with the helper for the
        // setting current at that moment.
        return WeChatShareHelper.getInstance(context, ShareSettings.isExtendedObjectEnabled())
                .isAvailable();
    }

}
