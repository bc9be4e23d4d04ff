// Stand-in for the maker's HTTP DNS library (its DNS-over-HTTP servers are a host not rebuilt): resolves with the system resolver.
package com.bytedance.common.httpdns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HttpDnsService {
    private boolean ipv6Enabled;

    HttpDnsService() {
    }

    public void setIpv6Enabled(boolean enabled) {
        ipv6Enabled = enabled;
    }

    public void setLogEnabled(boolean enabled) {
    }

    /**
     * The host's addresses (IPv6 ones only when enabled); an empty list when it does not resolve.
     */
    public List<InetAddress> resolveHost(String host) {
        List<InetAddress> result = new ArrayList<>();
        try {
            for (InetAddress address : Arrays.asList(InetAddress.getAllByName(host))) {
                if (ipv6Enabled || address.getAddress().length == 4) {
                    result.add(address);
                }
            }
        } catch (UnknownHostException ignored) {
        }
        return result;
    }
}
