/*
 * Reports a share-channel click to MobClickCombiner. Both public overloads unpack their event
 * holder and meet in one private method. That method drops the event when the context, name or
 * channel is missing, and otherwise sends it with a label built from the channel.
 */
package com.ss.android.article.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.common.businessinterface.share.ShareContent;
import com.ss.android.common.businessinterface.share.ShareDialogBuilder;
import com.ss.android.common.businessinterface.share.ShareType;
import com.ss.android.common.lib.MobClickCombiner;

import org.json.JSONObject;

import java.util.Locale;

public class StaticsEventUtils {

    public static void onClickEvent(Context context, ShareDialogBuilder.EventPoint eventPoint, ShareType.Share share) {
        // A null event point sends nothing.
        if (eventPoint != null) {
            onClickEvent(context, eventPoint.mEventName, share, eventPoint.mValue, eventPoint.mExtValue,
                    eventPoint.mExtJson);
        }
    }

    public static void onClickEvent(Context context, ShareContent.Event event, ShareType.Share share) {
        if (event != null) {
            onClickEvent(context, event.mEventName, share, event.mValue, event.mExtVaoue, event.extJon);
        }
    }

    private static void onClickEvent(Context context, String eventName, ShareType.Share share, long value,
            long extValue, JSONObject extJson) {
        // An empty event name is treated like a missing one.
        if (context == null || TextUtils.isEmpty(eventName) || share == null) {
            return;
        }
        MobClickCombiner.onEvent(context, eventName, getShareLabel(share), value, extValue, extJson);
    }

    private static String getShareLabel(ShareType.Share share) {
        switch (share) {
            case WX:
                return "share_weixin";
            case WX_TIMELINE:
                return "share_weixin_moments";
            case QQ:
                return "share_qq";
            case QZONE:
                return "share_qzone";
            case DINGDING:
                return "share_dingding";
            case WEIBO_XL:
                return "share_weibo";
            case TEXT:
                return "share_system";
            default:
                // Other channels get a label from the enum name in lower case; for example,
                // ABC_DEF gives share_abc_def. Locale.US keeps the result the same under locales
                // whose case rules differ.
                return "share_" + share.name().toLowerCase(Locale.US);
        }
    }
}
