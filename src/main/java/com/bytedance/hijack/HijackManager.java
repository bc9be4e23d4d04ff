package com.bytedance.hijack;

/**
 * Holds the source of recently loaded pages for hijack reports.
 */
public class HijackManager {
    private static final HijackManager sInstance = new HijackManager();

    private volatile HijackDataProvider mDataProvider;

    public static HijackManager getInstance() {
        return sInstance;
    }

    public void setDataProvider(HijackDataProvider dataProvider) {
        mDataProvider = dataProvider;
    }
}
