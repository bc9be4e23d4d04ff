/*
 * Builds and shows the share sheet for a profile page: a first row of social share targets and a
 * second row of profile actions, or a fixed three-action sheet when isSelf is true but the user id
 * is empty. The two entry points that take a user id fill both rows through fillShareSupports.
 * They build ShareContent on demand from the ShareInfo, and only for share targets. They send
 * action taps to one of two click handlers, which differ mainly in how block and unblock are
 * carried out. fillShareSupports writes icon and text resource ids onto shared ShareType.Feature
 * constants, so those values stay set for every later sheet.
 */
package com.ss.android.wenda.mine.analytics;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;
import com.ss.android.account.SpipeData;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.wenda.activity.WDRootActivity;
import com.ss.android.article.wenda.utils.ShareInfoContentBuilder;
import com.ss.android.common.businessinterface.share.OnShareListener;
import com.ss.android.common.businessinterface.share.ShareContent;
import com.ss.android.common.businessinterface.share.ShareDialogBuilder;
import com.ss.android.common.businessinterface.share.ShareDialogType;
import com.ss.android.common.businessinterface.share.ShareType;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.common.ShareInfo;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.api.entity.mine.UserBrow;
import com.ss.android.wenda.common.CommonBrowserFragment;
import com.ss.android.wenda.mine.WendaJsBridge;
import com.ss.android.wenda.mine.fragment.ProfileSettingFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Helper for profile share
 */
public class ProfileShareHelper {

    /**
     * must invoke {@link android.app.Activity#isFinishing()} before invoke
     */
    public static void showDefaultShareDialog(final Activity activity) {
        // Returns before activity.getString and the builder are reached, since both need a live
        // activity.
        if (activity == null) {
            return;
        }
        // The three actions go on line1 and no social targets are added, so getShareContent below
        // has nothing to build and returns null.
        ShareDialogBuilder.ShareTypeSupports shareTypeSupports = new ShareDialogBuilder.ShareTypeSupports();

        List<ShareType> shareTypes = new ArrayList<>();
        shareTypes.add(ShareType.Feature.HISTORHY);
        shareTypes.add(ShareType.Feature.SETTING);
        shareTypes.add(ShareType.Feature.FEEDBACK);

        shareTypeSupports.setLine1(shareTypes);
        new ShareDialogBuilder(activity, new OnShareListener() {
            @Override
            public ShareContent getShareContent(ShareType shareType) {
                return null;
            }

            @Override
            public boolean onItemClick(ShareContent shareContent, ShareType shareType, int position, Dialog shareDlg) {
                // Passes userId "0" and an empty profit URL to handleUserShareClick. Neither value
                // is read, because the only branches this sheet can reach are HISTORHY, SETTING
                // and FEEDBACK, and none of them uses those arguments.
                return handleUserShareClick(activity, shareType, "0", "");
            }
        }).withCancelText(activity.getString(R.string.favorite_btn_cancel))
                .withSupportShares(shareTypeSupports)
                .withShareDialogType(ShareDialogType.DEFAULT)
                .share();
    }

    /**
     * Share sheet in which block and unblock are only reported to userActionCallback. isSelf is
     * passed as both isSelf and showMore, so the action row lists profile actions only when isSelf
     * is true. Otherwise it holds at most the block or unblock entry.
     */
    public static void showShareDialog(final Activity activity, final boolean isSelf,
                                       final ShareInfo shareInfo, final boolean showBlocked,
                                       boolean isBlock,
                                       final String userId,
                                       final WendaJsBridge.UserActionCallback userActionCallback) {
        // The null ShareInfo check comes before the isSelf fallback, so a missing ShareInfo also
        // suppresses the default sheet.
        if (activity == null || activity.isFinishing() || shareInfo == null) {
            return;
        }

        // An empty id cannot reach the event point below, because Long.parseLong rejects an empty
        // string. The default sheet needs no id.
        if (isSelf && TextUtils.isEmpty(userId)) {
            showDefaultShareDialog(activity);
            return;
        }
        ShareDialogBuilder.ShareTypeSupports shareTypeSupports = new ShareDialogBuilder.ShareTypeSupports();

        fillShareSupports(shareTypeSupports, isSelf, isSelf, showBlocked, isBlock);
        // userId is parsed with Long.parseLong while the event point is built in this chain,
        // before share() runs. When isSelf is false and the id is not a decimal long,
        // NumberFormatException is thrown here and no sheet appears.
        new ShareDialogBuilder(activity, new OnShareListener() {
            @Override
            public ShareContent getShareContent(ShareType shareType) {
                ShareContent content = null;
                // Only ShareType.Share targets get content. Feature taps receive null, which
                // handleShareClick never reads.
                if (shareType instanceof ShareType.Share) {
                    content = new ShareInfoContentBuilder((ShareType.Share) shareType, shareInfo).build();
                }
                return content;
            }

            @Override
            public boolean onItemClick(ShareContent shareContent, ShareType shareType, int position, Dialog shareDlg) {
                return handleShareClick(activity, shareType, userId, userActionCallback);
            }
        }).withCancelText(activity.getString(R.string.favorite_btn_cancel))
                .withSupportShares(shareTypeSupports)
                .withShareDialogType(ShareDialogType.DEFAULT)
                .withEventShareItemClick(new ShareDialogBuilder.EventPoint("user_profile_share", 0, 0, MineEventLogger.appendProfileId((JSONObject) null, Long.parseLong(userId))))
                .share();
    }

    /**
     * Fills line1 with six social targets and line2 with profile actions. Example: showBlocked
     * true, isBlock false, showMore true and isSelf false give line2 = BLACK_USER, EDIT_PROFILE,
     * HISTORHY, PROFIT_DETAIL, FEEDBACK. With isSelf true, SETTING is added between PROFIT_DETAIL
     * and FEEDBACK. line1 is assigned as a field, while line2 goes through setLine2.
     */
    private static void fillShareSupports(ShareDialogBuilder.ShareTypeSupports shareTypeSupports, boolean isSelf, boolean showMore, boolean showBlocked, boolean isBlock) {
        shareTypeSupports.line1 = new ShareType[]{
                ShareType.Share.WX_TIMELINE,
                ShareType.Share.WX,
                ShareType.Share.QQ,
                ShareType.Share.QZONE,
                ShareType.Share.LINK,
                ShareType.Share.TEXT
        };
        List<ShareType> shareTypes = new ArrayList<>();
        if (showBlocked) {
            // isBlock picks the unblock entry, otherwise the block entry, so exactly one of the
            // two is added when showBlocked is true.
            if (isBlock) {
                // These assignments change fields on shared constants, not on a copy, so the new
                // icon and text remain for every later use of UNBLACK_USER in the process.
                ShareType.Feature.UNBLACK_USER.mIconResId = R.drawable.popup_cancel_blacklist;
                ShareType.Feature.UNBLACK_USER.mTextResId = R.string.tabmine_share_unblock;
                shareTypes.add(ShareType.Feature.UNBLACK_USER);
            } else {
                ShareType.Feature.BLACK_USER.mIconResId = R.drawable.popup_blacklist;
                shareTypes.add(ShareType.Feature.BLACK_USER);
            }
        }
        if (showMore) {
            if (isSelf) {
                shareTypes.add(ShareType.Feature.EDIT_PROFILE);
                shareTypes.add(ShareType.Feature.HISTORHY);
                shareTypes.add(ShareType.Feature.PROFIT_DETAIL);
                shareTypes.add(ShareType.Feature.SETTING);
                shareTypes.add(ShareType.Feature.FEEDBACK);
            } else {
                shareTypes.add(ShareType.Feature.EDIT_PROFILE);
                shareTypes.add(ShareType.Feature.HISTORHY);
                shareTypes.add(ShareType.Feature.PROFIT_DETAIL);
                shareTypes.add(ShareType.Feature.FEEDBACK);
            }
        }
        shareTypeSupports.setLine2(shareTypes);
    }

    /**
     * Handles action taps for showShareDialog. Block and unblock pass true or false to
     * userActionCallback and then log. Those two, FAVOR and SETTING return true. HISTORHY,
     * EDIT_PROFILE, FEEDBACK and any other type, including Share targets, end at return false
     * after any navigation they start.
     */
    private static boolean handleShareClick(final Activity activity, ShareType shareType, final String userId, WendaJsBridge.UserActionCallback userActionCallback) {
        if (shareType instanceof ShareType.Feature) {
            ShareType.Feature shareTypeFeature = (ShareType.Feature) shareType;
            if (shareTypeFeature == ShareType.Feature.BLACK_USER) {
                // The callback runs before the log call parses userId, so a non-numeric id still
                // reaches the callback before NumberFormatException is thrown.
                userActionCallback.onUserAction(userId, true);
                MineEventLogger.logProfileBlock(Long.parseLong(userId));
                return true;
            } else if (shareTypeFeature == ShareType.Feature.UNBLACK_USER) {
                userActionCallback.onUserAction(userId, false);
                MineEventLogger.logProfileUnblock(Long.parseLong(userId));
                return true;
            } else if (shareTypeFeature == ShareType.Feature.FAVOR) {
                Bundle args = new Bundle();
                args.putString("url", "" + "/wendawap/v3/device/" + "?" + "single_tab" + "=" + "collect");
                args.putString("title", activity.getString(R.string.myfavor_text));
                args.putBoolean("extra_show_right_icon", false);
                args.putBoolean("show_title_divider", false);
                args.putBoolean("enable_pull_refresh", true);
                args.putBoolean("bundle_hide_progressbar", true);
                WDRootActivity.start(activity, CommonBrowserFragment.class, args);
                MineEventLogger.logProfileClick(Long.parseLong(userId), "click_my_favorite");
                return true;
            } else if (shareTypeFeature == ShareType.Feature.SETTING) {
                AdsAppActivity.startAdsAppActivity(activity, new UrlBuilder("sslocal://setting").build(), null);
                MineEventLogger.logProfileClickAction("click_settings");
                return true;
            } else if (shareTypeFeature == ShareType.Feature.HISTORHY) {
                Bundle args = new Bundle();
                UrlBuilder builder = new UrlBuilder("https://security.service.example/wendawap/v3/device/");
                builder.addParam("single_tab", "history");
                // other_uid carries the signed-in user id only when it is above zero; for example,
                // getUserId() of 0 gives other_uid an empty value.
                builder.addParam("other_uid", SpipeData.getInstance().getUserId() > 0 ? String.valueOf(SpipeData.getInstance().getUserId()) : "");

                args.putString("url", builder.build());
                args.putString("title", activity.getString(R.string.action_history));
                args.putBoolean("extra_show_right_icon", false);
                args.putBoolean("show_title_divider", false);
                args.putBoolean("enable_pull_refresh", false);
                args.putBoolean("bundle_hide_progressbar", true);
                // This second put replaces the false stored a few lines above, so the Bundle ends
                // with show_title_divider set to true.
                args.putBoolean("show_title_divider", true);
                args.putString("uri_host", "history");
                MineEventLogger.logProfileClickAction("click_my_history");
                WDRootActivity.start(activity, CommonBrowserFragment.class, args);
            } else if (shareTypeFeature == ShareType.Feature.EDIT_PROFILE) {
                // Without a signed-in account the tap neither logs nor opens the profile settings
                // screen.
                if(SpipeData.getInstance().isLoggedIn()){
                    MineEventLogger.logProfileClickAction("edit_profile");
                    WDRootActivity.start(activity, ProfileSettingFragment.class, null);
                }
            } else if (shareTypeFeature == ShareType.Feature.FEEDBACK) {
                MineEventLogger.logProfileClickAction("feedback");
                AdsAppActivity.startAdsAppActivity(activity, new UrlBuilder("sslocal://feedback").build(), null);
            }
        }
        return false;
    }

    /**
     * Variant driven by a UserBrow payload: share data, user id, block flags and the profit detail
     * link all come from it. Action taps go to handleUserShareClick, which changes block state
     * itself. Unlike showShareDialog, showMore is chosen by the caller independently of isSelf.
     */
    public static void showUserBrowShareDialog(final Activity activity, final boolean isSelf, final boolean showMore, UserBrow userBrow) {
        if (activity == null || activity.isFinishing() || userBrow == null || userBrow.getShareData() == null || userBrow.getUserInfo() == null) {
            return;
        }

        final ShareInfo shareInfo = userBrow.getShareData();
        final User user = userBrow.getUserInfo();
        // The block entry is dropped whenever the action row is shown; for example, showMore true
        // with getShowBlocked() true still gives showBlocked false.
        boolean showBlocked = showMore ? false : userBrow.getShowBlocked();
        // Any positive is_blocking selects the unblock entry in fillShareSupports.
        boolean isBlock = user.is_blocking > 0;
        final String userId = user.user_id;

        // Kept for the PROFIT_DETAIL tap. If it is null or empty, that tap does nothing.
        final String profitDetailUrl = userBrow.getProfitDetailSchema();

        if (isSelf && TextUtils.isEmpty(userId)) {
            showDefaultShareDialog(activity);
            return;
        }

        ShareDialogBuilder.ShareTypeSupports shareTypeSupports = new ShareDialogBuilder.ShareTypeSupports();

        fillShareSupports(shareTypeSupports, isSelf, showMore, showBlocked, isBlock);
        // As in showShareDialog, the event point parses userId while the chain is built, so
        // user_id must be a decimal long unless the default sheet was shown instead.
        new ShareDialogBuilder(activity, new OnShareListener() {
            @Override
            public ShareContent getShareContent(ShareType shareType) {
                ShareContent content = null;
                if (shareType instanceof ShareType.Share) {
                    content = new ShareInfoContentBuilder((ShareType.Share) shareType, shareInfo).build();
                }
                return content;
            }

            @Override
            public boolean onItemClick(ShareContent shareContent, ShareType shareType, int position, Dialog shareDlg) {
                return handleUserShareClick(activity, shareType, userId, profitDetailUrl);
            }
        }).withCancelText(activity.getString(R.string.favorite_btn_cancel))
                .withSupportShares(shareTypeSupports)
                .withShareDialogType(ShareDialogType.DEFAULT)
                .withEventShareItemClick(new ShareDialogBuilder.EventPoint("user_profile_share", 0, 0, MineEventLogger.appendProfileId((JSONObject) null, Long.parseLong(userId))))
                .share();
    }

    /**
     * Action handler shared by the UserBrow sheet and the default sheet. Block and unblock call
     * UserBlockHelper.sInstance.changeBlockState with the target state before logging. Those two,
     * FAVOR and SETTING return true; every other branch returns false.
     */
    private static boolean handleUserShareClick(final Activity activity, ShareType shareType, final String userId, final String profitDetailUrl) {
        if (shareType instanceof ShareType.Feature) {
            ShareType.Feature shareTypeFeature = (ShareType.Feature) shareType;
            if (shareTypeFeature == ShareType.Feature.BLACK_USER) {
                UserBlockHelper.sInstance.changeBlockState(activity, userId, true);
                MineEventLogger.logProfileBlock(Long.parseLong(userId));
                return true;
            } else if (shareTypeFeature == ShareType.Feature.UNBLACK_USER) {
                UserBlockHelper.sInstance.changeBlockState(activity, userId, false);
                MineEventLogger.logProfileUnblock(Long.parseLong(userId));
                return true;
            } else if (shareTypeFeature == ShareType.Feature.FAVOR) {
                Bundle args = new Bundle();
                args.putString("url", "" + "/wendawap/v3/device/" + "?" + "single_tab" + "=" + "collect");
                args.putString("title", activity.getString(R.string.myfavor_text));
                args.putBoolean("extra_show_right_icon", false);
                args.putBoolean("show_title_divider", false);
                args.putBoolean("enable_pull_refresh", true);
                args.putBoolean("bundle_hide_progressbar", true);
                WDRootActivity.start(activity, CommonBrowserFragment.class, args);
                MineEventLogger.logProfileClick(Long.parseLong(userId), "click_my_favorite");
                return true;
            } else if (shareTypeFeature == ShareType.Feature.PROFIT_DETAIL) {
                // TextUtils.isEmpty covers both null and empty, and either case skips the log and
                // the navigation.
                if (!TextUtils.isEmpty(profitDetailUrl)) {
                    MineEventLogger.logProfileClickAction("income_detail");
                    AdsAppActivity.startAdsAppActivity(activity, profitDetailUrl, null);
                }
            } else if (shareTypeFeature == ShareType.Feature.SETTING) {
                AdsAppActivity.startAdsAppActivity(activity, new UrlBuilder("sslocal://setting").build(), null);
                MineEventLogger.logProfileClickAction("click_settings");
                return true;
            } else if (shareTypeFeature == ShareType.Feature.HISTORHY) {
                Bundle args = new Bundle();
                UrlBuilder builder = new UrlBuilder("https://security.service.example/wendawap/v3/device/");
                builder.addParam("single_tab", "history");
                // Same rule as in handleShareClick: the signed-in id is sent only when it is above
                // zero, otherwise an empty value.
                builder.addParam("other_uid", SpipeData.getInstance().getUserId() > 0 ? String.valueOf(SpipeData.getInstance().getUserId()) : "");

                args.putString("url", builder.build());
                args.putString("title", activity.getString(R.string.action_history));
                args.putBoolean("extra_show_right_icon", false);
                args.putBoolean("show_title_divider", false);
                args.putBoolean("enable_pull_refresh", false);
                args.putBoolean("bundle_hide_progressbar", true);
                args.putBoolean("show_title_divider", true);
                args.putString("uri_host", "history");
                MineEventLogger.logProfileClickAction("click_my_history");
                WDRootActivity.start(activity, CommonBrowserFragment.class, args);
            } else if (shareTypeFeature == ShareType.Feature.EDIT_PROFILE) {
                if(SpipeData.getInstance().isLoggedIn()){
                    MineEventLogger.logProfileClickAction("edit_profile");
                    WDRootActivity.start(activity, ProfileSettingFragment.class, null);
                }
            } else if (shareTypeFeature == ShareType.Feature.FEEDBACK) {
                MineEventLogger.logProfileClickAction("feedback");
                AdsAppActivity.startAdsAppActivity(activity, new UrlBuilder("sslocal://feedback").build(), null);
            }
        }
        return false;
    }

}
