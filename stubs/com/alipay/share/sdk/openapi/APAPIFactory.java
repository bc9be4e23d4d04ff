// Stand-in for the Alipay share SDK: a handle that sees Alipay only when its package is installed and never delivers a request.
package com.alipay.share.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class APAPIFactory {
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    public static IAPApi createZFBApi(Context context, String appId, boolean checkSignature) {
        return new LocalAPApi(context);
    }

    private static class LocalAPApi implements IAPApi {
        private final Context mContext;

        LocalAPApi(Context context) {
            mContext = context;
        }

        private PackageInfo packageInfo() {
            try {
                return mContext.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        @Override
        public boolean isZFBAppInstalled() {
            return packageInfo() != null;
        }

        @Override
        public boolean isZFBSupportAPI() {
            return isZFBAppInstalled();
        }

        @Override
        public int getZFBVersionCode() {
            PackageInfo info = packageInfo();
            return info == null ? 0 : info.versionCode;
        }

        /**
         * This stub always returns false and hands nothing to Alipay, unlike the Alipay SDK, which
         * passes the request to the installed Alipay app.
         */
        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }

        // Alipay's result intents carry the error code and text as extras
        @Override
        public boolean handleIntent(Intent intent, IAPAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra("_alipay_resp_errcode")) {
                return false;
            }
            SendMessageToZFB.Resp resp = new SendMessageToZFB.Resp();
            resp.errCode = intent.getIntExtra("_alipay_resp_errcode", 0);
            resp.errStr = intent.getStringExtra("_alipay_resp_errstr");
            resp.transaction = intent.getStringExtra("_alipay_resp_transaction");
            handler.onResp(resp);
            return true;
        }
    }
}
