// Stand-in for the maker's network library: marks when the app samples its download bandwidth.
// Nothing is measured here; sampling sessions are only counted, so starts and stops pair up.
package com.bytedance.frameworks.baselib.network.connectionclass;

import java.util.concurrent.atomic.AtomicInteger;

public class BandwidthSampler {
    private static final BandwidthSampler sInstance = new BandwidthSampler();
    private final AtomicInteger mSamplingCount = new AtomicInteger();

    public static BandwidthSampler getInstance() {
        return sInstance;
    }

    public void startSampling() {
        mSamplingCount.incrementAndGet();
    }

    public void stopSampling() {
        mSamplingCount.decrementAndGet();
    }
}
