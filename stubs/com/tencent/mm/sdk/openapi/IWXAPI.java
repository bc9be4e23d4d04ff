// Stand-in for the WeChat SDK: the app's handle to the WeChat app on the device.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
    /**
     * @return false when WeChat is not installed
     */
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /**
     * @return whether the request was handed to WeChat
     */
    boolean sendReq(SendMessageToWX.Req req);

    /**
     * Hands the request or response that WeChat sent in this intent to the handler.
     * @return false when the intent carries none
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
