// Stand-in for the maker's bridge SDK: a bridge method bound to the module object that serves it.
package com.bytedance.sdk.bridge.model;

import com.bytedance.sdk.bridge.BridgeMethodInfo;

public class BridgeInfo {
    private final Object mBridgeModule;
    private final BridgeMethodInfo mMethodInfo;

    public BridgeInfo(Object bridgeModule, BridgeMethodInfo methodInfo) {
        mBridgeModule = bridgeModule;
        mMethodInfo = methodInfo;
    }

    public Object getBridgeModule() {
        return mBridgeModule;
    }

    public BridgeMethodInfo getBirdgeMethodinfo() {
        return mMethodInfo;
    }

    public boolean isActive() {
        return mBridgeModule != null;
    }
}
