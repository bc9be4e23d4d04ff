// Stand-in for the maker's utility library: calls a method found by reflection, null when it cannot.
package com.bytedance.common.utility.reflect;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ReflectUtils {

    public static Object invokeMethod(Class<?> clazz, String methodName, Class<?>[] parameterTypes, Object[] args,
                                      Object receiver) {
        if (clazz == null || methodName == null) {
            return null;
        }
        try {
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : receiver, args);
        } catch (Throwable t) {
            return null;
        }
    }
}
