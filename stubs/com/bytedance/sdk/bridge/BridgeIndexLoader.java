// Stand-in for the maker's bridge SDK: the generated bridge indexes; this build generates none, so the list stays empty.
package com.bytedance.sdk.bridge;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BridgeIndexLoader {
    public static final List<IBridgeIndex> indexes = new CopyOnWriteArrayList<>();

    /**
     * Loads the index that serves the name, when the build generated one.
     */
    public static void load(String bridgeName) {
    }
}
