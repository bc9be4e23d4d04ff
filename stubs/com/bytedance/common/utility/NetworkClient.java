// Stand-in for the maker's utility library: the process-wide HTTP client that the library's own requests go through.
package com.bytedance.common.utility;

public abstract class NetworkClient {
    private static volatile NetworkClient sDefault;

    public static void setDefault(NetworkClient client) {
        sDefault = client;
    }
}

