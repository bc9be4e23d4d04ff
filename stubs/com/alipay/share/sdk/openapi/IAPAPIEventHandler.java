// Stand-in for the Alipay share SDK: receives the requests and responses Alipay sends back to the app.
package com.alipay.share.sdk.openapi;

public interface IAPAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
