/*
 * Wraps an object in a dynamic proxy that holds it only weakly, so the proxy does not keep it
 * alive. The proxy implements every interface on the object's class, its superclasses and their
 * superinterfaces, which the recursive helpers gather. Calls are forwarded while the object
 * exists. Once it has been collected, calls return a default value instead of failing.
 */
package com.bytedance.article.common.utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

public final class WeakReferenceWrapper {

    /**
     * Returns the object itself, not a proxy, when it implements no interface or proxy creation
     * throws. A proxy result can only be used through interface types, since it is not an instance
     * of the object's class.
     */
    public static <T> T wrap(T target) {
        if (target == null) {
            return null;
        }
        T proxy;
        try {
            final Class<?> clx = target.getClass();
            final Class<?>[] interfaces = getInterfaces(clx);
            if (interfaces == null || interfaces.length <= 0) {
                return target;
            }

            proxy = (T) Proxy.newProxyInstance(clx.getClassLoader(), interfaces,
                                               new WeakReferenceInvocationHandler<T>(target));
        } catch (Throwable t) {
            proxy = target;
        }

        return proxy;
    }

    public static Class<?>[] getInterfaces(Class<?> subClass) {
        if (subClass == null) {
            return new Class[0];
        }
        final Set<Class<?>> set = new HashSet<Class<?>>();
        getInterfaces(subClass, set);
        return set.toArray(new Class[0]);
    }

    /**
     * Walks the class chain up to Object. Each interface is added and recursed into only the first
     * time Set.add accepts it, so an interface reached by several paths is visited once.
     */
    public static void getInterfaces(Class<?> subClass, Set<Class<?>> set) {
        Class<?> tClass = subClass;
        while (tClass != null && tClass != Object.class) {
            final Class<?>[] interfaces = tClass.getInterfaces();

            if (interfaces != null && interfaces.length > 0) {
                for (final Class<?> iface : interfaces) {
                    if (set.add(iface)) {
                        getInterfaces(iface, set);
                    }
                }
            }

            tClass = tClass.getSuperclass();
        }
    }

    /**
     * Holds only a WeakReference, so a proxy kept by a long-lived owner still lets its target be
     * collected.
     */
    private static class WeakReferenceInvocationHandler<T> implements InvocationHandler {

        WeakReferenceInvocationHandler(T target) {
            this.reference = new WeakReference<T>(target);
        }

        private WeakReference<T> reference;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Reads the referent once into a local, so it cannot be cleared between the null check
            // and the call.
            final T target = reference.get();
            if (target != null) {
                return method.invoke(target, args);
            }

            final Class<?> retClz = method.getReturnType();
            if (retClz == null) {
                return null;
            }

            //if invoke target is null, returns some default value,but not throws an expection
            Object obj = null;
            // For boolean return types this gives false. Other primitive and boxed number or char
            // types give zero. Everything else, including void and object types, gives null.
            if (retClz == boolean.class || retClz == Boolean.class) {
                obj = false;
            } else if (retClz == byte.class || retClz == Byte.class) {
                obj = (byte) 0;
            } else if (retClz == char.class || retClz == Character.class) {
                obj = '\0';
            } else if (retClz == short.class || retClz == Short.class) {
                obj = (short) 0;
            } else if (retClz == int.class || retClz == Integer.class) {
                obj = 0;
            } else if (retClz == long.class || retClz == Long.class) {
                obj = 0L;
            } else if (retClz == float.class || retClz == Float.class) {
                obj = 0.0f;
            } else if (retClz == double.class || retClz == Double.class) {
                obj = 0.0d;
            }
            return obj;
        }

    }
}
