/*
 * Reports the outcome of an Alipay share. onResp reads shared state from two places: pending event
 * data from ShareHandlerHolder, and the result event point and share type from ShareServiceImpl.
 * It then takes one of three paths. If both the event data and the event point are missing, it
 * does nothing. If only the event point is set, it logs an AppLog v3 event built from that point.
 * Otherwise it sends a ShareInfo2 report through ShareEventReporter, adds a monitor log on failure
 * and clears the holder. Subclasses call super.onResp so this reporting runs before their own
 * handling.
 */
package com.ss.android.article.news.apshare;

import com.alipay.share.sdk.openapi.BaseReq;
import com.alipay.share.sdk.openapi.BaseResp;
import com.alipay.share.sdk.openapi.IAPAPIEventHandler;
import com.alipay.share.sdk.openapi.SendMessageToZFB;
import com.bytedance.article.common.monitor.MonitorToutiao;
import com.ss.android.common.businessinterface.share.ShareDialogBuilder;
import com.ss.android.common.businessinterface.share.ShareType;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.newmedia.activity.SSActivity;
import com.ss.android.share.common.share.event.ShareEventData;
import com.ss.android.share.common.share.event.ShareEventReporter;
import com.ss.android.share.common.share.event.ShareInfo2;
import com.ss.android.share.common.share.holder.ShareHandlerHolder;
import com.ss.android.share.common.share.external.ShareServiceImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares need to initialize an activity to handle the callback APAPi
 */
//alipay share result

public class ShareResultBaseActivity extends SSActivity implements IAPAPIEventHandler {
    @Override
    public void onReq(BaseReq req) {
        boolean isSendMessage = req instanceof SendMessageToZFB.Req;
    }

  @Override
    public void onResp(BaseResp resp) {
        ShareEventData shareEventData = ShareHandlerHolder.getHandler();
        ShareDialogBuilder.EventPoint eventPoint = ShareServiceImpl.getInstance().getShareResultEvent();
        ShareType shareType = ShareServiceImpl.getInstance().getShareType();
        if (shareEventData == null && eventPoint == null) {
            //do nothing
        } else if (shareEventData == null && eventPoint != null) {
            // Only errCode 0 counts as success; for example, an event name "x" with errCode -2 is
            // logged as "x_fail".
            String command = (resp.errCode == 0? "_done" : "_fail");
            if (shareType != null) {
                try {
                    if (shareType instanceof ShareType.Share) {
                        ShareType.Share eventShare = (ShareType.Share) shareType;
                        if (eventShare == ShareType.Share.ALIPAY_SHQ) {
                            // The Alipay channel is written into the event point's ext JSON before
                            // logging; share types other than these two leave the "share" key as
                            // it was.
                            eventPoint.mExtJson.put("share", "zhifubao_shenghuoquan");
                        } else if (eventShare == ShareType.Share.ALIPAY) {
                            eventPoint.mExtJson.put("share", "zhifubao");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            AppLogNewUtils.onEventV3(eventPoint.mEventName + command, eventPoint.mExtJson);
        } else {
            // A new ShareEventData(0) is reported rather than the one taken from the holder; the
            // holder only decides that this branch runs.
            ShareEventData shareData = new ShareEventData(0);
            // shareSubType becomes 1 for ALIPAY_SHQ and 0 for any other Share; if shareType is
            // null or not a Share, it keeps the value set by the constructor.
            if (shareType != null && shareType instanceof ShareType.Share) {
                ShareType.Share eventShare = (ShareType.Share) shareType;
                if (eventShare == ShareType.Share.ALIPAY_SHQ) {
                    shareData.shareSubType = 1;
                } else {
                    shareData.shareSubType = 0;
                }
            }

            ShareInfo2 shareInfo = new ShareInfo2(shareData);
            // The raw SDK response code is stored as the position, so the report carries it
            // unchanged.
            shareInfo.setPosition(resp.errCode);
            // Example: with subType 1 and errCode -3, the key is the shenghuoquan error key, the
            // event is "share_zhifubao_shenghuoquan_fail" and a monitor log is sent; errCode 0
            // gives the _done event and no monitor log.
            if (shareData.shareSubType == 1) {
                shareInfo.setKey("zhifubao_shenghuoquan_share_error_code");
                shareInfo.setEventName(resp.errCode == 0 ? "share_zhifubao_shenghuoquan_done"
                        : "share_zhifubao_shenghuoquan_fail");
                if (resp.errCode != 0) {
                    reportShareError(resp, "zhifubao_shenghuoquan_share_error_code");
                }
            } else {
                shareInfo.setKey("zhifubao_share_error_code");
                shareInfo.setEventName(resp.errCode == 0 ? "share_zhifubao_done"
                        : "share_zhifubao_fail");
                if (resp.errCode != 0) {
                    reportShareError(resp, "zhifubao_share_error_code");
                }
            }
            ShareEventReporter.reportShareResult(this, shareInfo);

            // Only this branch clears the holder; the event-point-only branch leaves it as it is.
            ShareHandlerHolder.clear();
        }
    }

    /**
     * 分享错误上报
     */
    private void reportShareError(BaseResp resp, String from) {
        // Sends a "share_error" monitor payload with the source key, SDK code, message and
        // transaction; any exception is swallowed so error reporting cannot break the result flow.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("from", from);
            jsonObject.put("error_code", resp.errCode);
            jsonObject.put("message", resp.errStr);
            jsonObject.put("mTransaction", resp.transaction);
            MonitorToutiao.monitorLogSend("share_error", jsonObject);
        } catch (Throwable e) {
        }
    }
}
