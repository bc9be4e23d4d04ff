/*
 * Requests a logout for one platform on a worker thread and reports the result to the given
 * handler. When the API reports success, it sends message 1019 with the platform name as obj. Any
 * other outcome sends message 1020 with the platform name and an error code in arg1.
 */
package com.ss.android.account.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bytedance.common.utility.Logger;
import com.ss.android.account.AccountCallbackProxy;
import com.ss.android.account.SpipeData;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.NetworkUtils;

import org.json.JSONObject;

public class LogoutThread extends AbsApiThread {
    Handler handler;
    Context appContext;
    String platform;

    public LogoutThread(Context context, Handler handler, String platform) {
        this.appContext = context.getApplicationContext();
        this.handler = handler;
        this.platform = platform;
    }

    @Override
    public void run() {
        // This stays 18 when the response is empty or the API reports failure; only a thrown
        // exception replaces it, using the code from AccountCallbackProxy.
        int error = 18;
        try {
            String urlStr = SpipeData.buildLogoutUrl(platform);

            Logger.d("snssdk", "logout " + urlStr);

            String response = NetworkUtils.executeGet(4096, urlStr);

            if (response != null && response.length() != 0) {
                JSONObject data = new JSONObject(response);

                if (isApiSuccess(data)) {
                    Message msg = handler.obtainMessage(1019, platform);
                    handler.sendMessage(msg);
                    // Returns here so the failure message below is not sent as well.
                    return;
                } else {
                    Logger.w("snssdk", "unbind fail: " + response);
                }
            } else {
                error = 18;
            }
        } catch (Throwable t) {
            error = AccountCallbackProxy.getInstance().getAccountErrorCode(appContext, t);
        }

        Message msg = handler.obtainMessage(1020, platform);
        msg.arg1 = error;
        handler.sendMessage(msg);
    }

}
