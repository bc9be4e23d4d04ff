// Stand-in for the WeChat SDK: a handle that sees WeChat only when its package is installed and never delivers a request.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

/**
 * Wraps the application context, or the given one when that is null, in a local handle that finds
 * WeChat by a package lookup; appId and checkSignature are ignored here, while the WeChat SDK can
 * verify WeChat's signature.
 */
public class WXAPIFactory {
    private static final String WX_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new LocalWXAPI(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private static class LocalWXAPI implements IWXAPI {
        private final Context mContext;

        LocalWXAPI(Context context) {
            mContext = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return appId != null && appId.length() > 0 && isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                mContext.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(SendMessageToWX.Req req) {
            return false;
        }

        // WeChat's intents carry the command type (2 a share result, 4 a message to show) and its fields as extras
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null) {
                return false;
            }
            int type = intent.getIntExtra("_wxapi_command_type", 0);
            if (type == 2) {
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
                resp.errStr = intent.getStringExtra("_wxapi_baseresp_errstr");
                resp.transaction = intent.getStringExtra("_wxapi_baseresp_transaction");
                handler.onResp(resp);
                return true;
            }
            if (type == 4) {
                WXAppExtendObject object = new WXAppExtendObject();
                object.extInfo = intent.getStringExtra("_wxappextendobject_extInfo");
                ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
                req.message = new WXMediaMessage();
                req.message.mediaObject = object;
                handler.onReq(req);
                return true;
            }
            return false;
        }
    }
}
