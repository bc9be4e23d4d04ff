/*
 * Contract for the app-side websocket channel implementation: it extends the plugin interface with
 * one call that sends a channel message.
 */
package com.bytedance.common.newmedia.wschannel;

import android.content.Context;

import com.bytedance.common.newmedia.wschannel.model.WsChannelMsg;
import com.bytedance.common.plugin.interfaces.wschannel.IWsAppAdapter;

public interface WsAppAdapter extends IWsAppAdapter {

    /**
     * 发送消息
     */
    void sendPayload(Context context, WsChannelMsg msg);
}
