// Stand-in for the maker's network library: per-request settings and what the client learned while sending.
package com.bytedance.ttnet.http;

public class RequestContext {
    /**
     * Read timeout in milliseconds; zero or less keeps the client's default.
     */
    public long timeout_read;
    public String remoteIp;
}
