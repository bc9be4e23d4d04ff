/*
 * Turns a broadcast carrying the WeChat share result into analytics events. onReceive reads the
 * pending ShareInfo from ShareSession and the share dialog from the ExternalAppLauncher singleton,
 * and builds a placeholder ShareInfo when only the dialog exists. It copies the errorCode extra
 * into both event payloads. It then picks one reporting path from three things: the target
 * (session or moments), the extend flag and whether a dialog exists. The private helpers derive
 * source, target id and extra id from shareType. ShareStateHolder.pending and ShareSession are
 * cleared only after every path has reported.
 */
package com.ss.android.article.news.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.core.event.EventParams;
import com.ss.android.article.common.share.session.ShareSession;
import com.ss.android.article.common.share.model.ShareInfo;
import com.ss.android.article.common.share.external.ExternalAppLauncher;
import com.ss.android.article.common.share.utils.ShareUtils;
import com.ss.android.article.share.state.ShareStateHolder;
import com.ss.android.common.businessinterface.share.ShareDialogBuilder;
import com.ss.android.common.businessinterface.share.ShareType;
import com.ss.android.common.stat.EventLogger;
import com.ss.android.common.stat.EventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class WXShareResReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ShareDialogBuilder.EventPoint shareDialog = ExternalAppLauncher.getInstance().getShareDialog();
        ShareInfo shareInfo = ShareSession.getShareInfo();
        // Either the session ShareInfo or the dialog is enough to report; when both are null the
        // broadcast is ignored.
        if (shareInfo != null || shareDialog != null) {
            if (shareInfo == null && shareDialog != null) {
                // Only a dialog exists, so a placeholder ShareInfo is built. Its shareTarget
                // follows the launcher's share type: WX_TIMELINE gives 1 (moments) and any other
                // Share value gives 0. A null or non-Share type leaves whatever the constructor
                // set.
                shareInfo = new ShareInfo(0);
                ShareType shareType = ExternalAppLauncher.getInstance().getShareType();
                if (shareType != null && (shareType instanceof ShareType.Share)) {
                    if (((ShareType.Share) shareType) == ShareType.Share.WX_TIMELINE) {
                        shareInfo.shareTarget = 1;
                    } else {
                        shareInfo.shareTarget = 0;
                    }
                }
            }
            // A missing extra yields -1, which counts as a failure below, the same as any non-zero
            // code.
            int errorCode = intent.getIntExtra("errorCode", -1);
            JSONObject eventParams = null;
            try {
                // extras is created on demand and then filled with the four identifying fields, so
                // shareInfo itself carries them after this block.
                if (shareInfo.extras == null) {
                    shareInfo.extras = new JSONObject();
                }
                shareInfo.extras.put("group_id", shareInfo.groupId);
                shareInfo.extras.put("title", shareInfo.title);
                shareInfo.extras.put("gtype", shareInfo.gtype);
                shareInfo.extras.put("item_id", shareInfo.itemId);
                // The round trip through a string makes eventParams a separate object, so the
                // error code and source added next do not land in shareInfo.extras.
                eventParams = new JSONObject(shareInfo.extras.toString());
                eventParams.put("weixin_share_error_code", errorCode);
                if (shareInfo.gtype == 45) {
                    eventParams.put("source", "hotsoon");
                }
                if (shareDialog != null) {
                    // mExtJson is created here so that the later put of the share key has an
                    // object to write into.
                    if (shareDialog.mExtJson == null) {
                        shareDialog.mExtJson = new JSONObject();
                    }
                    shareDialog.mExtJson.put("weixin_share_error_code", errorCode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // errorCode 0 gives success; -1 or any other value gives failure.
            boolean success = true;
            if (errorCode != 0) {
                success = false;
            }
            boolean isExtendEnabled = ShareUtils.isExtendEnabled();
            // shareTarget 0: WeChat session, otherwise WeChat moments
            if (shareInfo.shareTarget == 0) {
                // With a dialog the extend flag does not change the event. The name is mEventName
                // plus _done or _fail, so an mEventName of abc with errorCode 2 logs abc_fail.
                if (isExtendEnabled) {
                    if (shareDialog != null) {
                        String eventName = shareDialog.mEventName + (success ? "_done" : "_fail");
                        try {
                            shareDialog.mExtJson.put("share", "weixin");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EventLogger.log(eventName, shareDialog.mExtJson);
                    } else {
                        // The extend path without a dialog only reports through EventReporter; the
                        // ShareInfo callback in logShareEvent is not invoked.
                        sendShareEvent(context, shareInfo, success ? "share_weixin_extend_done" : "share_weixin_extend_fail", eventParams);
                    }
                } else if (shareDialog != null) {
                    String eventName = shareDialog.mEventName + (success ? "_done" : "_fail");
                    try {
                        shareDialog.mExtJson.put("share", "weixin");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    EventLogger.log(eventName, shareDialog.mExtJson);
                } else {
                    // The non-extend path both reports through EventReporter and notifies the
                    // ShareInfo callback via logShareEvent.
                    sendShareEvent(context, shareInfo, success ? "share_weixin_done" : "share_weixin_fail", eventParams);
                    logShareEvent(shareInfo, success ? "share_weixin_done" : "share_weixin_fail");
                }
            } else if (isExtendEnabled) {
                if (shareDialog != null) {
                    String eventName = shareDialog.mEventName + (success ? "_done" : "_fail");
                    try {
                        shareDialog.mExtJson.put("share", "weixin_moments");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    EventLogger.log(eventName, shareDialog.mExtJson);
                } else {
                    sendShareEvent(context, shareInfo, success ? "share_weixin_moment_extend_done" : "share_weixin_moment_extend_fail", eventParams);
                }
            } else if (shareDialog != null) {
                String eventName = shareDialog.mEventName + (success ? "_done" : "_fail");
                try {
                    shareDialog.mExtJson.put("share", "weixin_moments");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventLogger.log(eventName, shareDialog.mExtJson);
            } else {
                sendShareEvent(context, shareInfo, success ? "share_weixin_moment_done" : "share_weixin_moment_fail", eventParams);
                logShareEvent(shareInfo, success ? "share_weixin_moments_done" : "share_weixin_moments_fail");
            }
            // Cleared last because every branch above still reads shareInfo and shareDialog.
            ShareStateHolder.pending = null;
            ShareSession.clear();
        }
    }

    /**
     * Builds a named EventParams and hands it to the ShareInfo callback; with a null shareInfo, an
     * empty name or no callback, nothing is built. Type 200 adds a position param (1 gives
     * preference, 2 gives share_button, other values add none). Types 201, 204 and 207 add
     * group_id and item_id as strings, and any other type sends the bare name.
     */
    private void logShareEvent(ShareInfo shareInfo, String eventName) {
        if (shareInfo != null && !StringUtils.isEmpty(eventName) && shareInfo.getCallback() != null) {
            EventParams logEvent = EventParams.create(eventName);
            switch (shareInfo.shareType) {
                case 200:
                    if (shareInfo.position == 1) {
                        logEvent.addParams(new String[]{"position", "preference"});
                    }
                    if (shareInfo.position == 2) {
                        logEvent.addParams(new String[]{"position", "share_button"});
                        break;
                    }
                    break;
                case 201:
                    logEvent.addParams("group_id", String.valueOf(shareInfo.groupId), "item_id", String.valueOf(shareInfo.itemId));
                    break;
                case 204:
                case 207:
                    logEvent.addParams("group_id", String.valueOf(shareInfo.groupId), "item_id", String.valueOf(shareInfo.itemId));
                    break;
            }
            if (shareInfo.getCallback() != null) {
                shareInfo.getCallback().screenEventCallBack(logEvent);
            }
        }
    }

    /**
     * Reports only when shareInfo is non-null and the tag is non-empty. Source, target id and
     * extra id come from the three helpers below, all keyed on shareType.
     */
    private void sendShareEvent(Context context, ShareInfo shareInfo, String tag, JSONObject params) {
        if (shareInfo != null && !StringUtils.isEmpty(tag)) {
            EventReporter.report(context, getShareSource(shareInfo), tag, getShareTargetId(shareInfo), getShareExtraId(shareInfo), params);
        }
    }

    /**
     * A non-empty eventName on the ShareInfo overrides the table; otherwise shareType maps to a
     * fixed source string. An unmapped type such as 214 returns an empty string, not null; only a
     * null shareInfo gives null.
     */
    private String getShareSource(ShareInfo shareInfo) {
        String source;
        if (shareInfo == null) {
            return null;
        }
        if (!StringUtils.isEmpty(shareInfo.eventName)) {
            return shareInfo.eventName;
        }
        source = "";
        switch (shareInfo.shareType) {
            case 199:
                source = "detail_mid_share";
                break;
            case 200:
            case 208:
                source = "detail_share";
                break;
            case 201:
            case 213:
                source = "list_share";
                break;
            case 202:
                source = "share_topic";
                break;
            case 203:
                source = "share_update_post";
                break;
            case 204:
            case 207:
                source = "share_topic_post";
                break;
            case 205:
                source = "pgc_profile";
                break;
            case 209:
                source = "share_concern";
                break;
            case 211:
                source = "share_answer_list";
                break;
            case 212:
                source = "share_live_chat";
                break;
            default:
                break;
        }
        return source;
    }

    /**
     * Chooses which id field identifies the shared item: type 200 yields groupId, 204 yields
     * updateId and 214 yields answerId. Types not listed, such as 202, 207 and 208, give 0.
     */
    private long getShareTargetId(ShareInfo shareInfo) {
        long id = 0;
        if (shareInfo == null) {
            return 0;
        }
        switch (shareInfo.shareType) {
            case 199:
            case 200:
            case 201:
            case 213:
                id = shareInfo.groupId;
                break;
            case 203:
            case 204:
                id = shareInfo.updateId;
                break;
            case 205:
                id = shareInfo.profileId;
                break;
            case 209:
                id = shareInfo.concernId;
                break;
            case 211:
            case 214:
                id = shareInfo.answerId;
                break;
            case 212:
                id = shareInfo.liveId;
                break;
            default:
                break;
        }
        return id;
    }

    /**
     * Only types 199, 200 and 201 carry an extra id; every other type, and a null shareInfo, gives
     * 0.
     */
    private long getShareExtraId(ShareInfo shareInfo) {
        long id = 0;
        if (shareInfo == null) {
            return 0;
        }
        switch (shareInfo.shareType) {
            case 199:
            case 200:
            case 201:
                id = shareInfo.extraId;
                break;
            default:
                break;
        }
        return id;
    }
}
