// Stand-in for the maker's network library: app-wide request hooks. None are installed here, so
// no URL is sampled and URLs pass unfiltered.
package com.bytedance.frameworks.baselib.network.http;

public class NetworkParams {
    private static volatile SampleFilter sSampleFilter;

    public interface SampleFilter {
        boolean shouldSample(String url);
    }

    public static SampleFilter getSampleFilter() {
        return sSampleFilter;
    }

    /**
     * The URL to request instead of url; url itself when no filter is set.
     */
    public static String filterUrl(String url) {
        return url;
    }
}
