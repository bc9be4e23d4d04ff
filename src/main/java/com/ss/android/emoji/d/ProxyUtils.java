/*
 * Wraps an object in a dynamic proxy that implements every interface in its class hierarchy and
 * forwards calls through a weak reference, so the proxy does not keep the object alive. After the
 * object is collected, calls return false, zero of the matching primitive or boxed type, or null.
 * Interfaces are gathered by walking up the superclasses and recursing into super-interfaces, with
 * a set preventing repeats.
 */
package com.ss.android.emoji.d;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

public final class ProxyUtils {

    public static <T> T createProxy(T delegate) {
        if (delegate == null) {
            return null;
        }
        // Falls back to the delegate itself when it has no interfaces or when proxy creation
        // throws. The proxy is not a subclass of the delegate's class, so callers must use it
        // through an interface type.
        T result = delegate;

        try {

            Class<?> cl = delegate.getClass();
            Class<?>[] inters = getAllInterfaces(cl);
            if (inters != null && inters.length > 0) {
                result = (T) Proxy.newProxyInstance(cl.getClassLoader(), inters, new WeakDelegateHandler<>(delegate));
            }
        } catch (Throwable ignored){

        }
        return  result;
    }

    public static Class<?>[] getAllInterfaces(Class<?> cl) {
        if (cl == null) {
            return new Class<?>[0];
        }

        Set<Class<?>> s = new HashSet<>();
        collectInterfaces(cl, s);
        return s.toArray(new Class<?>[0]);
    }

    public static void collectInterfaces(Class<?> cl, Set<Class<?>> s) {
        //步步向上爬找父类
        while (cl != null && cl != Object.class) {
            Class<?>[] inters = cl.getInterfaces();
            if (inters != null && inters.length > 0) {
                for (Class<?> inter : inters) {
                    if (s.add(inter)) {
                        collectInterfaces(inter, s);//确保不被重复添加和重复处理
                    }
                }
            }
            cl = cl.getSuperclass();
        }
    }


    private static class WeakDelegateHandler<T> implements InvocationHandler {
        private WeakReference<T> delegate;

        WeakDelegateHandler(T delegate) {
            this.delegate = new WeakReference<>(delegate);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            final T t = delegate.get();

            // Covers every proxied method, including equals, hashCode and toString, so after
            // collection equals gives false, hashCode 0 and toString null. Void methods fall
            // through to null.
            if (t == null) {
                Class<?> returnType = method.getReturnType();
                if (returnType == null) {
                    return null;
                }
                Object result = null;
                if (returnType == Boolean.TYPE || returnType == Boolean.class) {
                    result = false;
                } else if (returnType==Byte.TYPE||returnType==Byte.class) {
                    result = (byte) 0;
                } else if (returnType==Character.TYPE||returnType==Character.class) {
                    result = (char) 0;
                } else if (returnType==Short.TYPE||returnType==Short.class) {
                    result = (short) 0;
                } else if (returnType==Integer.TYPE||returnType==Integer.class) {
                    result = 0;
                } else if (returnType==Long.TYPE||returnType==Long.class) {
                    result = 0L;
                } else if (returnType==Float.TYPE||returnType==Float.class) {
                    result=(float)0.0;
                } else if (returnType==Double.TYPE||returnType==Double.class) {
                    result = 0.0;
                }
                return result;
            }

            try {
                return method.invoke(t, args);
            } catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper so callers see the delegate's own exception.
                throw e.getCause() != null ? e.getCause() : e;
            }
        }

    }


}
