// Stand-in for the maker's bridge SDK: how bridge names are resolved; ignoreNameSpace false stops a dotted name from being retried by its last part.
package com.bytedance.sdk.bridge;

public class BridgeConfig {
    public Boolean ignoreNameSpace;
}
