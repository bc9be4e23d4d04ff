// Stand-in for the Alipay share SDK: a request from the app to Alipay.
package com.alipay.share.sdk.openapi;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
