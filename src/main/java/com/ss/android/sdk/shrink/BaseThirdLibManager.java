/*
 * Handles a plugin install request: it calls tryResolveImpl first, logs when Logger.debug() is on,
 * then hands the context and plugin to mThirdLibAdapter, or drops the request while that adapter
 * is null.
 */
package com.ss.android.sdk.shrink;

import android.content.Context;
import android.util.Log;

import com.bytedance.common.utility.Logger;
import com.ss.android.common.shrink.CoreThirdLibManager;

public abstract class BaseThirdLibManager extends CoreThirdLibManager {

    @Override
    public void doPlugInstall(Context context, Object newPlugin) {
        tryResolveImpl();
        if (Logger.debug()) {
            Log.i("ThirdLibManager", "ThirdLibManager doPlugInstall");
        }
        if (mThirdLibAdapter == null) {
            return;
        }
        mThirdLibAdapter.doPlugInstall(context, newPlugin);
    }

}
