// Stand-in for the maker's decoupling framework: several implementations per service interface.
package com.bytedance.frameworks.runtime.decouplingframework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementations are kept in registration order; the same object is kept once per class.
 */
public class ServiceRegistry {
    private static final Map<Class<?>, List<Object>> sServices = new HashMap<>();

    public static <T> void register(Class<T> serviceClass, T service) {
        if (serviceClass == null || service == null) {
            return;
        }
        synchronized (sServices) {
            List<Object> list = sServices.get(serviceClass);
            if (list == null) {
                list = new ArrayList<>();
                sServices.put(serviceClass, list);
            }
            if (!list.contains(service)) {
                list.add(service);
            }
        }
    }

    public static <T> void registerService(Class<T> serviceClass, T service) {
        register(serviceClass, service);
    }

    public static <T> T getService(Class<T> serviceClass) {
        return getFirst(serviceClass);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getFirst(Class<T> serviceClass) {
        synchronized (sServices) {
            List<Object> list = sServices.get(serviceClass);
            return list == null || list.isEmpty() ? null : (T) list.get(0);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getAll(Class<T> serviceClass) {
        synchronized (sServices) {
            List<Object> list = sServices.get(serviceClass);
            return list == null ? new ArrayList<T>() : new ArrayList<T>((List<T>) (List<?>) list);
        }
    }
}
