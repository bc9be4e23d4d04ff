// Stand-in for the maker's payment SDK: turns an order from a web page into a payment task.
package com.ss.android.pay;

import android.app.Activity;

import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order JSON names its way in "pay_type": 1 is WeChat, which needs the WeChat app; no other
 * way is offered.
 */
public class PayManager {
    private static final int PAY_TYPE_WX = 1;
    private static final PayManager sInstance = new PayManager();

    public static PayManager getInstance() {
        return sInstance;
    }

    public PayTask createPayTask(Activity activity, IWXAPI wxApi, String orderJson, PayCallback callback)
            throws PayException {
        int payType;
        try {
            payType = new JSONObject(orderJson).optInt("pay_type", PAY_TYPE_WX);
        } catch (JSONException e) {
            throw new UnsupportedPayException("bad order: " + orderJson);
        }
        if (payType != PAY_TYPE_WX) {
            throw new UnsupportedPayException("pay type " + payType);
        }
        if (wxApi == null || !wxApi.isWXAppInstalled()) {
            throw new WXNotInstalledException();
        }
        return new PayTask(payType, callback);
    }
}
