// Stand-in for the maker's bridge SDK: decides whether a caller (such as a page url) may call a bridge method.
package com.bytedance.sdk.bridge;

public interface BridgeAuthenticator<T> {
    boolean auth(T source, BridgeMethodInfo methodInfo);
}
