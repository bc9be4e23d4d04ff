package com.bytedance.common.plugin.framework.util;

/**
 * The scheme, host and port to put into a URL; a port below 0 means the scheme's default.
 */
public class UrlScheme {
    public final String host;
    public final int port;
    public final String scheme;

    public UrlScheme(String host, int port, String scheme) {
        this.host = host;
        this.port = port;
        this.scheme = scheme;
    }
}
