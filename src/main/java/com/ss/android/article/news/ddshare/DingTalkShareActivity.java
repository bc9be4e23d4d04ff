/*
 * Receives DingTalk share callbacks. onCreate builds the DingTalk API with an app id chosen by
 * package name and hands it the launching intent with this activity as the handler; it finishes at
 * once if handling returns false or throws. Every launching intent and every new intent is also
 * logged. onResp reports the result through ShareEventReporter, clears DDShareHelper, posts a bus
 * event and offers the outcome to a ResultEventPoint before finishing. Shared state comes from
 * DDShareHelper and ShareServiceImpl.
 */
package com.ss.android.article.news.ddshare;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.bytedance.article.common.monitor.MonitorToutiao;
import com.ss.android.article.share.crypto.ShareConfigManager;
import com.ss.android.common.businessinterface.share.ShareDialogBuilder;
import com.ss.android.common.businessinterface.share.ShareType;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.module.exposed.publish.model.PublishEntry;
import com.ss.android.module.exposed.publish.model.PublishMarker;
import com.ss.android.newmedia.activity.SSActivity;
import com.ss.android.share.common.share.helper.DDShareHelper;
import com.ss.android.share.common.share.event.ShareEventData;
import com.ss.android.share.common.share.event.ShareEventReporter;
import com.ss.android.share.common.share.event.ShareInfo2;
import com.ss.android.share.common.share.external.ShareServiceImpl;

import org.json.JSONObject;

public class DingTalkShareActivity extends SSActivity implements IDDAPIEventHandler {
    private IDDShareApi ddShareApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化SDK
        try {
            // The app id depends on the package name, so one build variant authenticates with a
            // different DingTalk id.
            ddShareApi = DDShareApiFactory.createDDShareApi(this, ShareConfigManager.getAppIdForPackage(this), false);
            boolean handleResult = ddShareApi.handleIntent(getIntent(), this);
            if (!handleResult) {
                //异常处理
                finish();
            }

        } catch (Exception e) {
            finish();
        }

        // This still runs after finish() above, because finish does not return from onCreate, so
        // failed launches are logged too.
        logIntent(getIntent());
    }

    @Override
    public void onResp(BaseResp resp) {
        ShareEventData shareEventData = DDShareHelper.getHandler();
        ShareDialogBuilder.EventPoint eventPoint = ShareServiceImpl.getInstance().getShareResultEvent();
        // With neither event data nor an event point, nothing is reported, DDShareHelper is not
        // cleared and the activity just closes.
        if (shareEventData == null && eventPoint == null) {
            finish();
            return;
        }
        // When only the event point is set, a placeholder ShareEventData(0) lets the same report
        // path run.
        if (shareEventData == null && eventPoint != null){
            shareEventData = new ShareEventData(0);
        }

        ShareInfo2 info =  new ShareInfo2(shareEventData);
        // Example: mErrCode -2 gives position -2, the event "share_dingding_fail", a monitor log,
        // a PublishMarker post and interceptShareResult(true).
        info.setPosition(resp.mErrCode);
        info.setKey("dingding_share_error_code");
        info.setEventName(resp.mErrCode == 0 ? "share_dingding_done" : "share_dingding_fail");
        ShareEventReporter.reportShareResult(this, info);
        DDShareHelper.clear();

        // Every nonzero code, not only a user cancel, is passed to the interceptor as a cancel;
        // the interceptor's return value is not used here.
        if (resp.mErrCode != 0) {
            reportShareError(resp);
            BusProvider.post(new PublishMarker());
            interceptShareResult(true);
        } else {
            BusProvider.post(new PublishEntry.DefaultPublishEntry());
            interceptShareResult(false);
        }
        finish();
    }

    /**
     * Returns the ResultEventPoint's decision only when the current event point is a
     * ResultEventPoint and the share type is a ShareType.Share; in every other case it returns
     * false.
     */
    private boolean interceptShareResult(boolean isCancel) {
        ShareDialogBuilder.EventPoint eventPoint = ShareServiceImpl.getInstance().getShareResultEvent();
        if (eventPoint instanceof ShareDialogBuilder.ResultEventPoint) {
            ShareType shareType = ShareServiceImpl.getInstance().getShareType();
            if (shareType instanceof ShareType.Share) {
                ShareType.Share shareTarget = (ShareType.Share) shareType;
                return ((ShareDialogBuilder.ResultEventPoint) eventPoint).interceptEventPoint(isCancel, shareTarget);
            }
        }
        return false;
    }

    @Override
    public void onReq(BaseReq baseReq) {
        //钉钉启动本应用不执行任何自定义逻辑
    }

    /**
     * Same payload shape as the Alipay error report, with "dingding" as the source; any exception
     * is swallowed.
     */
    private void reportShareError(BaseResp resp) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("from", "dingding");
            jsonObject.put("error_code", resp.mErrCode);
            jsonObject.put("message", resp.mErrStr);
            jsonObject.put("mTransaction", resp.mTransaction);
            MonitorToutiao.monitorLogSend("share_error", jsonObject);
        } catch (Throwable e) {
        }
    }

    /**
     * The event label is "dingding" only when the intent carries the DingTalk source-package
     * extra. Without that extra, the app's own launch intent is started and this activity
     * finishes. In both cases the intent text is still logged.
     */
    private void logIntent(Intent intent) {
        try {
            JSONObject jsonObject = new JSONObject();
            String eventName = "other";
            if (intent != null) {
                String packageName = intent.getStringExtra("android.intent.ding.EXTRA_MESSAGE_APP_PACKAGE_NAME");
                if (!TextUtils.isEmpty(packageName)) {
                    eventName = "dingding";
                } else {
                    startActivity(ToolUtils.getLaunchIntentForPackage(this, this.getPackageName()));
                    finish();
                }
                // Extras are appended after a space only when the intent has a non-null extras
                // bundle.
                jsonObject.put("intent_data", intent.toString() + (intent.getExtras() != null ? " " +intent.getExtras().toString() : ""));
            } else {
                jsonObject.put("intent_data", "null intent");
            }
            MobClickCombiner.onEvent(this, "ddshare_intent",eventName, 0L, 0L, jsonObject);
        } catch (Throwable t) {
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent sent to a running instance is logged but not passed to
        // ddShareApi.handleIntent.
        logIntent(intent);
    }
}
