/*
 * Opens the share dialog for a ShareInfo. Each overload ends in the five-argument showDialog,
 * filling in the default event name and a null repost model as needed. That method offers WeChat
 * timeline, WeChat, QQ, QZone, link and text in one row. It builds the content for a tapped item
 * only then, through ShareInfoContentBuilder. The event name and extra JSON go to the item-click
 * event point and to the dialog builder.
 */
package com.ss.android.article.wenda.utils;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.ss.android.article.base.R;
import com.ss.android.common.businessinterface.share.OnShareListener;
import com.ss.android.common.businessinterface.share.ShareContent;
import com.ss.android.common.businessinterface.share.ShareDialogBuilder;
import com.ss.android.common.businessinterface.share.ShareDialogType;
import com.ss.android.common.businessinterface.share.ShareType;
import com.ss.android.module.exposed.publish.RepostModel;
import com.ss.android.wenda.api.entity.common.ShareInfo;

import org.json.JSONObject;

public class CommonShareUtil {
    public final static String DEFAULT_EVENT_NAME = "rt_share_to_platform";


    public static void showDialog(final Activity activity, final ShareInfo info, JSONObject extra) {
        showDialog(activity, info, DEFAULT_EVENT_NAME, extra);
    }

    public static void showDialog(final Activity activity, final ShareInfo info, JSONObject extra, RepostModel repostModel) {
        showDialog(activity, info, DEFAULT_EVENT_NAME, extra, repostModel);
    }

    public static void showDialog(final Activity activity, final ShareInfo info, String eventName, JSONObject extra) {
        showDialog(activity, info, eventName, extra, null);
    }

    public static void showDialog(final Activity activity, final ShareInfo info, String eventName, JSONObject extra, RepostModel repostModel) {
        // Shows nothing without share info, or when the activity is null or finishing.
        if (info == null || activity == null || activity.isFinishing()) {
            return;
        }
        ShareDialogBuilder.ShareTypeSupports supports = new ShareDialogBuilder.ShareTypeSupports();
        if (info != null) {
            // Only the first row is filled. Alipay and DingDing, which the content builder
            // handles, are not offered.
            supports.line1 = new ShareType[]{
                    ShareType.Share.WX_TIMELINE,
                    ShareType.Share.WX,
                    ShareType.Share.QQ,
                    ShareType.Share.QZONE,
                    ShareType.Share.LINK,
                    ShareType.Share.TEXT
            };
        }
        // A null or empty name falls back to the default event name.
        if (TextUtils.isEmpty(eventName)) {
            eventName = DEFAULT_EVENT_NAME;
        }
        new ShareDialogBuilder(activity, new OnShareListener() {

            @Override
            public boolean onItemClick(ShareContent content, ShareType shareItem, int index, Dialog dialog) {
                return false;
            }

            @Override
            public ShareContent getShareContent(ShareType shareItem) {
                ShareContent shareContent = null;
                if (shareItem instanceof ShareType.Share) {
                    shareContent = new ShareInfoContentBuilder((ShareType.Share) shareItem, info).build();
                }
                return shareContent;
            }

        }).withEventShareItemClick(new ShareDialogBuilder.EventPoint(eventName, 0L, 0L, extra))
                .withCancelText(activity.getString(R.string.favorite_btn_cancel))
                .withSupportShares(supports)
                .withShareDialogType(ShareDialogType.DEFAULT)
                .withRepostModel(repostModel)
                .withExtJson(extra)
                .withEventName(eventName)
                .share();
    }
}
