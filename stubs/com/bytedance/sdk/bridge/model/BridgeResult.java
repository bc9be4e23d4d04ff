// Stand-in for the maker's bridge SDK: what a bridge call answers: a code (1 success, 0 error), a message and data.
package com.bytedance.sdk.bridge.model;

import org.json.JSONObject;

public class BridgeResult {
    public final int code;
    public final String message;
    public final JSONObject data;

    private BridgeResult(int code, String message, JSONObject data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public static BridgeResult createErrorResult(String message) {
        return new BridgeResult(0, message, null);
    }
}
