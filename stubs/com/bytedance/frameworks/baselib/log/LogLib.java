// Stand-in for the maker's log library: it asks the app whether the network is up before uploading logs.
package com.bytedance.frameworks.baselib.log;

import android.content.Context;

public class LogLib {

    public interface NetworkChecker {
        boolean isNetworkAvailable(Context context);
    }

    private static volatile NetworkChecker sNetworkChecker;

    public static void setNetworkChecker(NetworkChecker checker) {
        sNetworkChecker = checker;
    }
}
