package com.ss.android.sdk.shrink;

import android.content.Context;

import com.ss.android.common.shrink.CoreThirdLibManager;

/**
 * Hands a newly installed plugin to the third-party library adapter registered with
 * ServiceManager, if there is one.
 */
public class DefaultThirdLibManager extends CoreThirdLibManager {

    @Override
    public void doPlugInstall(Context context, Object newPlugin) {
        tryResolveImpl();
        if (mThirdLibAdapter != null) {
            mThirdLibAdapter.doPlugInstall(context, newPlugin);
        }
    }
}
