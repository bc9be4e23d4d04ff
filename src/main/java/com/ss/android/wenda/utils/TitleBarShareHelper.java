/*
 * Picks two share channels for a title bar and wires its share icons to the share service and to
 * click reporting. setupTitleBarShare checks which apps are usable: WeChat through the WeChat SDK,
 * and QQ through the account helper. It then walks the stored recent-share order and keeps the
 * first two usable channels together with their icons. If it finds two, it sets the icons and tags
 * on the SSTitleBar and installs a listener that sends each click through shareAndReport, which
 * shares the provider's content and sends a click event. With fewer than two, the title bar is
 * left untouched.
 */
package com.ss.android.wenda.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.article.common.utils.StringParseUtils;
import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.ss.android.account.helper.AccountStateHelper;
import com.ss.android.article.base.feature.ugc.SSTitleBar;
import com.ss.android.article.common.utils.StaticsEventUtils;
import com.ss.android.article.share.crypto.ShareConfigManager;
import com.ss.android.article.share.entity.ShareAction;
import com.ss.android.article.wenda.utils.WendaUtils;
import com.ss.android.common.businessinterface.share.IShareService;
import com.ss.android.common.businessinterface.share.ShareContent;
import com.ss.android.common.businessinterface.share.ShareDialogBuilder;
import com.ss.android.common.businessinterface.share.ShareType;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.wenda.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TitleBarShareHelper {
    /**
     * Default channel order, also written back as the recent list when none is stored; it is
     * unmodifiable, so no caller can reorder this shared default.
     */
    public static final List<String> SHARE_CHANNELS;
    static {
        SHARE_CHANNELS = Collections.unmodifiableList(Arrays.asList("WX", "WX_TIMELINE", "QQ", "QZONE"));
    }

    /**
     * Shows the first two available channels of the recent share types as share icons on the title bar.
     */
    public static void setupTitleBarShare(SSTitleBar titleBar, String jsonExtra,
                                          String eventName, final ShareContentProvider provider) {
        if (titleBar == null || provider == null) {
            return;
        }

        // The activity comes from the title bar's view and is captured by the click listener
        // below, so the same activity serves the WeChat check and every later share.
        final Activity activity = ViewUtils.getActivity(titleBar);

        // A WeChat API object is created and registered only when a WeChat app id is configured;
        // otherwise iwxapi stays null.
        String wxAppId = ShareConfigManager.getAppId(ShareAction.wx);
        IWXAPI iwxapi = null;
        if (!TextUtils.isEmpty(wxAppId)) {
            iwxapi = WXAPIFactory.createWXAPI(activity, wxAppId, true);
            iwxapi.registerApp(wxAppId);
        }
        // The WeChat channels count only when a WeChat API object was created. With no WeChat
        // app id, both WX and WX_TIMELINE are skipped.
        boolean isWXSupported = iwxapi != null && iwxapi.isWXAppInstalled();
        // QQ and QZONE both depend on this one check, so they are kept or skipped together.
        boolean isQQSupported = AccountStateHelper.isQQAvailable(activity);

        ShareType.Share firstShare = null;
        ShareType.Share secondShare = null;

        // -1 means no icon has been chosen; the guard after the loop treats any negative value as
        // missing.
        int firstShareImageRes = -1;
        int secondShareImageRes = -1;

        // Saving the default order when nothing is stored means the next call reads that saved
        // list instead of falling back again.
        List<String> recentSuccessShareTypes = WendaUtils.getRecentShareTypes();
        if (CollectionUtils.isEmpty(recentSuccessShareTypes)) {
            recentSuccessShareTypes = SHARE_CHANNELS;
            WendaUtils.saveRecentShareTypes(SHARE_CHANNELS);
        }
        // Each usable channel takes the first free slot and then the second; once both are filled,
        // the next usable channel ends the loop. Unrecognized strings match no branch and are
        // ignored. Example: for recent ["QQ","WX_TIMELINE","WX"] with both apps usable, QQ becomes
        // first, WX_TIMELINE second, and WX hits the break.
        for (String channel : recentSuccessShareTypes) {
            if (TextUtils.equals(channel, "WX")) {
                if (!isWXSupported) {
                    continue;
                }
                if (firstShare == null) {
                    firstShare = ShareType.Share.WX;
                    firstShareImageRes = R.drawable.wechat_share_all;
                } else if (secondShare == null) {
                    secondShare = ShareType.Share.WX;
                    secondShareImageRes = R.drawable.wechat_share_all;
                } else {
                    break;
                }

            } else if (TextUtils.equals(channel, "WX_TIMELINE")) {
                if (!isWXSupported) {
                    continue;
                }
                if (firstShare == null) {
                    firstShare = ShareType.Share.WX_TIMELINE;
                    firstShareImageRes = R.drawable.moments_share_all;
                } else if (secondShare == null) {
                    secondShare = ShareType.Share.WX_TIMELINE;
                    secondShareImageRes = R.drawable.moments_share_all;
                } else {
                    break;
                }

            } else if (TextUtils.equals(channel, "QQ")) {

                if (!isQQSupported) {
                    continue;
                }
                if (firstShare == null) {
                    firstShare = ShareType.Share.QQ;
                    firstShareImageRes = R.drawable.qq_share_all;
                } else if (secondShare == null) {
                    secondShare = ShareType.Share.QQ;
                    secondShareImageRes = R.drawable.qq_share_all;
                } else {
                    break;
                }

            } else if (TextUtils.equals(channel, "QZONE")) {
                if (!isQQSupported) {
                    continue;
                }
                if (firstShare == null) {
                    firstShare = ShareType.Share.QZONE;
                    firstShareImageRes = R.drawable.qzone_share_all;
                } else if (secondShare == null) {
                    secondShare = ShareType.Share.QZONE;
                    secondShareImageRes = R.drawable.qzone_share_all;
                } else {
                    break;
                }
            }
        }

        // Both slots must be filled; with only one usable channel the bar shows no share icons and
        // gets no listener.
        if (firstShare == null || secondShare == null || firstShareImageRes < 0 || secondShareImageRes < 0) {
            return;
        }

        titleBar.setFirstShareImage(firstShareImageRes);
        titleBar.setSecondShareImage(secondShareImageRes);
        titleBar.setFirstShareImageTag(firstShare);
        titleBar.setSecondShareImageTag(secondShare);
        // Share content is requested from the provider at click time, not at setup, so it reflects
        // the page as it is when tapped.
        titleBar.setTitleBarShareClickListener(new SSTitleBar.ShareClickListener() {
            @Override
            public void onFirstShareClick(ShareType.Share shareType) {
                shareAndReport(activity, shareType, eventName, jsonExtra, provider.getShareContent(shareType));
            }

            @Override
            public void onSecondShareClick(ShareType.Share shareType) {
                ShareContent shareContent = provider.getShareContent(shareType);

                shareAndReport(activity, shareType, eventName, jsonExtra, shareContent);

            }
        });


    }

    /**
     * Looks up IShareService on each call; if none is registered the share is skipped, but the
     * click event is still reported.
     */
    private static void shareAndReport(Activity activity, ShareType.Share share, String eventName,
                                       String jsonExtra, ShareContent shareContent) {
        IShareService shareService = ServiceManager.getService(IShareService.class);
        if (shareService != null) {
            shareService.share(activity, share, shareContent);
        }

        // With no jsonExtra and non-null content, the event carried in the share content is
        // reported. Otherwise the event is built from eventName and the parsed jsonExtra, with
        // button_position set to top.
        if (TextUtils.isEmpty(jsonExtra) && shareContent != null) {
            StaticsEventUtils.onClickEvent(NewMediaApplication.getInst(), shareContent.mEvent, share);
        } else {
            JSONObject jsonObject = StringParseUtils.parseJsonObject(jsonExtra);
            try {
                jsonObject.put("button_position", "top");
            } catch (JSONException e) {
                Logger.e("TitleShareIconHelper", e.getMessage());
            }
            StaticsEventUtils.onClickEvent(NewMediaApplication.getInst(),
                    new ShareDialogBuilder.EventPoint(eventName, 0L, 0L, jsonObject), share);
        }
    }

    /**
     * Supplies the content for the tapped platform; it is called once per click with the Share tag
     * stored on that icon.
     */
    public interface ShareContentProvider {
        ShareContent getShareContent(ShareType platform);
    }
}
