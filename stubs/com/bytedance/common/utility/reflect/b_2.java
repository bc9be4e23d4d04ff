// Stand-in for the maker's utility library: a reflection wrapper (call a method, read a field) whose results are wrapped again.
package com.bytedance.common.utility.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * a(object) wraps a value; a() unwraps it. b(name) calls a method without arguments, a(name,
 * types, args) one with arguments, and b(name, type) reads a field (the type only documents it).
 * Members are looked up through the class and its superclasses, private ones included.
 */
public class b_2 {
    private final Object mObject;

    private b_2(Object object) {
        mObject = object;
    }

    public static b_2 a(Object object) {
        return new b_2(object);
    }

    @SuppressWarnings("unchecked")
    public <T> T a() {
        return (T) mObject;
    }

    public b_2 b(String methodName) throws Exception {
        return a(methodName, new Class[0], new Object[0]);
    }

    public b_2 a(String methodName, Class<?>[] types, Object[] args) throws Exception {
        Method method = findMethod(mObject.getClass(), methodName, types);
        method.setAccessible(true);
        return new b_2(method.invoke(mObject, args));
    }

    public b_2 b(String fieldName, Class<?> type) throws Exception {
        Field field = findField(mObject.getClass(), fieldName);
        field.setAccessible(true);
        return new b_2(field.get(mObject));
    }

    private static Method findMethod(Class<?> clazz, String name, Class<?>[] types) throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, types);
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException(clazz.getName() + "." + name);
    }

    private static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(clazz.getName() + "." + name);
    }
}
