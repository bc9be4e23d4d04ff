/*
 * Wraps a context so that getResources answers from PluginFramework. It returns the host's
 * resources when built with isFromHost and the plugin's otherwise, falling back to the wrapped
 * context's own resources when the framework gives null.
 */
package com.bytedance.common.plugin.component;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.bytedance.common.plugin.framework.PluginFramework;

/**
 * A screen's base context that answers with the host's or the plugin's resources.
 */
public class PluginContextImpl extends ContextWrapper {
    private final boolean mFromHost;

    public PluginContextImpl(Context base, boolean isFromHost) {
        super(base);
        mFromHost = isFromHost;
    }

    @Override
    public Resources getResources() {
        Resources res = mFromHost ? PluginFramework.getInstance().getOriginResources()
                : PluginFramework.getInstance().getPluginResources();
        return res != null ? res : super.getResources();
    }
}
