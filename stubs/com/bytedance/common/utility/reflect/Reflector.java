// Stand-in for the maker's utility library: reflective field writes and method calls up the class hierarchy.
package com.bytedance.common.utility.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Reflector {
    private final Object mObject;

    private Reflector(Object object) {
        mObject = object;
    }

    public static Reflector on(Object object) {
        return new Reflector(object);
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) mObject;
    }

    public Reflector set(String name, Object value) {
        try {
            Field field = findField(mObject.getClass(), name);
            field.set(mObject, value);
            return this;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Reflector setField(String name, Object value) {
        return set(name, value);
    }

    public Reflector call(String name, Class<?>[] types, Object[] args) {
        try {
            Method method = findMethod(mObject.getClass(), name, types);
            return on(method.invoke(mObject, args));
        } catch (Exception e) {
            return on(null);
        }
    }

    private static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Method findMethod(Class<?> cls, String name, Class<?>[] types) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, types);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException(name);
    }
}
