// Stand-in for the maker's plugin runtime: packages marked offline (not to be loaded) in this process.
package com.bytedance.frameworks.plugin.core;

import java.util.HashSet;
import java.util.Set;

public class OfflineFlagManager {
    private static final OfflineFlagManager sInstance = new OfflineFlagManager();
    private final Set<String> mFlags = new HashSet<>();

    public static OfflineFlagManager getInstance() {
        return sInstance;
    }

    public synchronized void markOfflineFlag(String packageName) {
        if (packageName != null) {
            mFlags.add(packageName);
        }
    }

    public synchronized boolean hasOfflineFlag(String packageName) {
        return packageName != null && mFlags.contains(packageName);
    }

    public synchronized void clearOfflineFlag(String packageName) {
        mFlags.remove(packageName);
    }
}
