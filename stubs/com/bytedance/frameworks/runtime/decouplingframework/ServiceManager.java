// Stand-in for the maker's decoupling framework: one implementation per service interface.
package com.bytedance.frameworks.runtime.decouplingframework;

import java.util.HashMap;
import java.util.Map;

/**
 * The first registration of a class wins; later ones are ignored. A creator is run once, on the
 * first getService of its class, and its result is kept.
 */
public class ServiceManager {
    private static final Map<Class<?>, Object> sServices = new HashMap<>();
    private static final Map<Class<?>, ServiceCreator<?>> sCreators = new HashMap<>();

    public static synchronized <T> void registerService(Class<T> serviceClass, T service) {
        if (serviceClass == null || service == null || isRegistered(serviceClass)) {
            return;
        }
        sServices.put(serviceClass, service);
    }

    public static synchronized <T> void registerService(Class<T> serviceClass, ServiceCreator<T> creator) {
        if (serviceClass == null || creator == null || isRegistered(serviceClass)) {
            return;
        }
        sCreators.put(serviceClass, creator);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> serviceClass) {
        Object service = sServices.get(serviceClass);
        if (service == null) {
            ServiceCreator<?> creator = sCreators.get(serviceClass);
            if (creator != null) {
                service = creator.create();
                if (service != null) {
                    sServices.put(serviceClass, service);
                    sCreators.remove(serviceClass);
                }
            }
        }
        return (T) service;
    }

    private static boolean isRegistered(Class<?> serviceClass) {
        return sServices.containsKey(serviceClass) || sCreators.containsKey(serviceClass);
    }
}
