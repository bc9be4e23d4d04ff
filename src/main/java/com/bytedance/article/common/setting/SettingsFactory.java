/*
 * get is synchronized on the class, so concurrent first requests create only one instance, and the
 * map returns that instance to every later call. Creation happens in create, whose failures
 * surface as IllegalStateException.
 */
package com.bytedance.article.common.setting;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one instance per settings class: the generated "$$Impl" subclass when it exists,
 * else the class itself.
 */
public class SettingsFactory {
    private static final Map<Class<?>, Object> sInstances = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <T extends ISettings> T get(Class<T> clazz) {
        Object instance = sInstances.get(clazz);
        if (instance == null) {
            instance = create(clazz);
            sInstances.put(clazz, instance);
        }
        return (T) instance;
    }

    private static <T> Object create(Class<T> clazz) {
        try {
            // A missing $$Impl class, or one that is not a subclass, falls through to the plain
            // class. Any other failure, such as no accessible no-argument constructor, is
            // rethrown.
            Class<?> impl = Class.forName(clazz.getName() + "$$Impl", true, clazz.getClassLoader());
            if (clazz.isAssignableFrom(impl)) {
                return impl.newInstance();
            }
        } catch (ClassNotFoundException ignored) {
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + clazz.getName() + "$$Impl", e);
        }
        try {
            return clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + clazz.getName(), e);
        }
    }
}
