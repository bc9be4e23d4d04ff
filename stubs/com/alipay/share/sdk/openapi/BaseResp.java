// Stand-in for the Alipay share SDK: Alipay's answer to a request; errCode 0 is success.
package com.alipay.share.sdk.openapi;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();
}
