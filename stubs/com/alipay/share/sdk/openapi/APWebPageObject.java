// Stand-in for the Alipay share SDK: a web page link as a message's media object.
package com.alipay.share.sdk.openapi;

public class APWebPageObject implements APMediaMessage.IMediaObject {
    public String webpageUrl;
}
