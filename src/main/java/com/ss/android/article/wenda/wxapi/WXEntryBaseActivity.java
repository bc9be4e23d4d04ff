/*
 * Receives WeChat SDK request and response callbacks and relays them inside the app as broadcasts
 * limited to this app's package. A show-message request whose media object is an app-extend object
 * has its JSON extInfo parsed for "localUrl", which is broadcast under the open-url action. A
 * send-message response broadcasts its error code on the share callback action, and a nonzero code
 * is also sent to the monitor as "share_error". Both callbacks ignore null input and pass
 * everything else to the superclass first.
 */
package com.ss.android.article.wenda.wxapi;

import android.content.Intent;

import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.common.utility.Logger;
import com.ss.android.account.activity.AccountBaseActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

import org.json.JSONObject;

public class WXEntryBaseActivity extends AccountBaseActivity {

    @Override
    public void onReq(BaseReq baseReq) {
        if (baseReq == null) {
            return;
        }
        super.onReq(baseReq);
        // 4: show message from WeChat
        if (baseReq.getType() == 4) {
            openLocalUrl((ShowMessageFromWX.Req) baseReq);
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp == null) {
            return;
        }
        super.onResp(baseResp);
        // 2: send message to WeChat
        if (baseResp.getType() == 2) {
            // Receivers of this action get the SDK error code, and setPackage keeps the broadcast
            // inside this app's own package.
            Intent intent = new Intent("com.ss.android.article.wenda.SHARE_RESPONSE_CALLBACK");
            intent.putExtra("errorCode", baseResp.errCode);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            if (baseResp.errCode != 0) {
                reportShareError(baseResp);
            }
        }
    }

    /**
     * Handle openurl to local Intent.
     */
    private void openLocalUrl(ShowMessageFromWX.Req req) {
        WXMediaMessage msg = req.message;
        if (!(msg.mediaObject instanceof WXAppExtendObject)) {
            return;
        }
        try {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            // A null or malformed extInfo makes the JSONObject constructor throw, so the catch
            // below logs it and no broadcast is sent.
            JSONObject jsonObject = new JSONObject(obj.extInfo);
            // A missing key yields "", and the open-url broadcast is still sent with that empty
            // value.
            String localUrl = jsonObject.optString("localUrl");
            if (Logger.debug()) {
                Logger.d("WXEnterActivity", "result url: " + localUrl);
            }
            Intent intent = new Intent("com.ss.android.action.openurl");
            intent.putExtra("open_url", localUrl);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } catch (Exception e) {
            Logger.w("WXEnterActivity", "weixin call toutiao error" + e.toString());
        }
    }

    private void reportShareError(BaseResp resp) {
        try {
            JSONObject params = new JSONObject();
            params.put("from", "weixin");
            params.put("errorcode", resp.errCode);
            params.put("message", resp.errStr);
            params.put("transaction", resp.transaction);
            MonitorToutiao.monitorLogSend("share_error", params);
        } catch (Throwable t) {
        }
    }
}
