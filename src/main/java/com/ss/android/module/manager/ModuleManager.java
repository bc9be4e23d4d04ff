package com.ss.android.module.manager;

import com.ss.android.module.service.ServiceLocator;

/**
 * Feature modules (video, feed...) looked up by interface through the service locator.
 */
public class ModuleManager {

    /**
     * Null when the module is neither registered nor loadable.
     */
    public static <T> T getModule(Class<T> moduleClass) {
        return ServiceLocator.getService(moduleClass);
    }
}
