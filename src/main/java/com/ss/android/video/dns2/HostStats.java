/*
 * Mutable per-host counters and failure flag kept by DnsCache; counters start at zero and can go
 * negative.
 */
package com.ss.android.video.dns2;

public class HostStats {
    public int httpDnsCount = 0;
    public int localDnsCount = 0;
    public int preloadCount = 0;
    public boolean failed = false;
    private String host;

    public HostStats(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
