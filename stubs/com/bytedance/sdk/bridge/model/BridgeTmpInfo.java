// Stand-in for the maker's bridge SDK: a registered bridge module whose methods are not read yet.
package com.bytedance.sdk.bridge.model;

public class BridgeTmpInfo {
    private final Object mBridgeModule;

    public BridgeTmpInfo(Object bridgeModule) {
        mBridgeModule = bridgeModule;
    }

    public Object getBridgeModule() {
        return mBridgeModule;
    }
}
