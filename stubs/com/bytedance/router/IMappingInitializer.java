// Stand-in for the maker's router library: a generated table part that adds route -> activity class name entries.
package com.bytedance.router;

import java.util.Map;

public interface IMappingInitializer {
    void init(Map<String, String> routerMap);
}
