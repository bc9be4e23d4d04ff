// Stand-in for the maker's network library: a cancel flag shared between a screen and its loads.
package com.bytedance.frameworks.baselib.network.http.util;

public class TaskInfo {
    private volatile boolean mCanceled;

    public void setCanceled() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }
}
