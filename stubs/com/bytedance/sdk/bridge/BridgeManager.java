// Stand-in for the maker's bridge SDK: the SDK-wide settings, none unless the app sets them.
package com.bytedance.sdk.bridge;

public class BridgeManager {
    public static BridgeConfig bridgeConfig;
}
