// Stand-in for the maker's bridge SDK: the caller of a bridge method, answered through callback.
package com.bytedance.sdk.bridge.model;

public interface IBridgeContext {
    void callback(BridgeResult result);
}
