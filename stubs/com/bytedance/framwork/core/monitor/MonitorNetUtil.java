// Stand-in for the maker's monitor library: signs the URLs monitor reports are posted to.
package com.bytedance.framwork.core.monitor;

public class MonitorNetUtil {

    public interface UrlSigner {
        String sign(String url, byte[] content);
    }

    private static volatile UrlSigner sUrlSigner;

    public static void setUrlSigner(UrlSigner signer) {
        sUrlSigner = signer;
    }
}
