package com.ss.android.night;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.bytedance.common.utility.collection.WeakContainer;
import com.ss.android.theme.ThemeConfig;

/**
 * Night mode as ThemeConfig holds it, and the views and screens that follow it. Listeners are
 * held weakly.
 */
public class NightModeManager {
    private static final WeakContainer<Listener> sListeners = new WeakContainer<Listener>();

    public interface Listener {
        void onNightModeChanged(boolean isNightMode);
    }

    public static boolean isNightMode() {
        return ThemeConfig.isNightModeToggled();
    }

    public static void registerListener(Listener listener) {
        sListeners.add(listener);
    }

    public static void unregisterListener(Listener listener) {
        sListeners.remove(listener);
    }

    /**
     * Sets the night bits of the context's resource configuration to the current mode, so
     * "-night" resources are picked from now on.
     */
    @SuppressWarnings("deprecation")
    public static void updateConfiguration(Context context) {
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        int night = isNightMode() ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO;
        if ((configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == night) {
            return;
        }
        configuration.uiMode = (configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | night;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
