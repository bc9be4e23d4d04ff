package com.bytedance.common.plugin.interfaces.wschannel;

import org.json.JSONObject;

/**
 * Receives what the push channel brings: each frame's bytes, and connection changes as JSON with
 * "type", "state" and "url".
 */
public interface IMessageHandler {
    void onMessage(byte[] data);

    void onConnection(JSONObject connection);
}
