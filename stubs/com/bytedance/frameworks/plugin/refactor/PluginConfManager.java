// Stand-in for the maker's plugin runtime: the plugins the app declares; this build declares none.
package com.bytedance.frameworks.plugin.refactor;

import com.bytedance.frameworks.plugin.dependency.PluginAttribute;

import java.util.ArrayList;
import java.util.List;

public class PluginConfManager {
    private static final PluginConfManager sInstance = new PluginConfManager();
    private final List<PluginAttribute> mAttributes = new ArrayList<>();

    public static PluginConfManager getInstance() {
        return sInstance;
    }

    public List<PluginAttribute> getPluginConfAttributes() {
        return new ArrayList<>(mAttributes);
    }
}
