// Stand-in for the maker's bridge SDK: what a bridge call answers: a code (1 success, 0 error) and a message.
package com.bytedance.sdk.bridge.model;

public class BridgeResult {
    public final int code;
    public final String message;

    private BridgeResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static BridgeResult createErrorResult(String message) {
        return new BridgeResult(0, message);
    }
}
