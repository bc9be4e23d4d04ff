// Stand-in for the maker's utility library: calls a method of an object by name through reflection.
package com.bytedance.common.utility.reflect;

import java.lang.reflect.Method;

public class ReflectInvoker {
    private final Object mTarget;

    private ReflectInvoker(Object target) {
        mTarget = target;
    }

    public static ReflectInvoker of(Object target) {
        return new ReflectInvoker(target);
    }

    /**
     * Finds the method on the target's class or a superclass, public or not; exceptions of the
     * call itself are passed on.
     */
    public Object invoke(String name, Class<?>[] parameterTypes, Object[] args) throws Exception {
        Class<?> type = mTarget.getClass();
        while (type != null) {
            try {
                Method method = type.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method.invoke(mTarget, args);
            } catch (NoSuchMethodException e) {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchMethodException(name);
    }
}
