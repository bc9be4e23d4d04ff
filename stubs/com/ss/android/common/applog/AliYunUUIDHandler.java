// Stand-in for the maker's analytics SDK: reads the device UUID that the YunOS system keeps; this host is no YunOS device.
package com.ss.android.common.applog;

public class AliYunUUIDHandler {
    private static final AliYunUUIDHandler sInstance = new AliYunUUIDHandler();

    public static AliYunUUIDHandler inst() {
        return sInstance;
    }
}
