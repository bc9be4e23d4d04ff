// Stand-in for the maker's bridge SDK: a generated index that maps bridge names to the module classes that serve them.
package com.bytedance.sdk.bridge;

import java.util.Map;

public interface IBridgeIndex {
    void collectModules(Map<String, Class<?>> moduleClassMap);
}
