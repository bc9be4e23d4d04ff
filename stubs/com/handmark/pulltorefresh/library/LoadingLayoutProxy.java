// Stand-in for the handmark pull-to-refresh library: passes a setting to every loading layout of a view.
package com.handmark.pulltorefresh.library;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

import java.util.HashSet;

public class LoadingLayoutProxy {
    private final HashSet<LoadingLayout> mLoadingLayouts = new HashSet<>();

    void addLayout(LoadingLayout layout) {
        if (layout != null) {
            mLoadingLayouts.add(layout);
        }
    }

    public void setTheme(boolean isNightMode) {
        for (LoadingLayout layout : mLoadingLayouts) {
            layout.setTheme(isNightMode);
        }
    }
}
