// Stand-in for the WeChat SDK: an app message carrying the app's own extInfo text.
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
