// Stand-in for the Alipay share SDK: the request that sends a message to a chat (scene 0) or the timeline (scene 1).
package com.alipay.share.sdk.openapi;

public final class SendMessageToZFB {

    private SendMessageToZFB() {
    }

    public static class Req extends BaseReq {
        public APMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return 1;
        }
    }

    public static class Resp extends BaseResp {

        @Override
        public int getType() {
            return 1;
        }
    }
}
