/*
 * Keeps a process-wide list of registered callback objects and turns each call on a callback
 * interface into the same call on every registered object of that interface. getCallback builds a
 * dynamic proxy whose calls walk the list, running inline on the main thread or posted to it from
 * other threads. getProvider and getService hand out the HandleDependImpl instance, typed only
 * when it implements the requested interface.
 */
package com.ss.android.account.share;

import android.os.Handler;
import android.os.Looper;

import com.ss.android.account.share.provider.HandleDependImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry to account sharing: hands out the provider, and delivers callback calls to every
 * registered object that implements the callback interface, on the main thread.
 */
public class AccountShareManager {
    /**
     * Copy-on-write, so a delivery loop walks a snapshot and a callback that registers or
     * unregisters during it does not disturb the loop.
     */
    private static final List<Object> sRegistered = new CopyOnWriteArrayList<>();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void register(Object callback) {
        // Null is ignored and duplicates are skipped, so an object registered twice still gets
        // each call once.
        if (callback != null && !sRegistered.contains(callback)) {
            sRegistered.add(callback);
        }
    }

    public static void unregister(Object callback) {
        sRegistered.remove(callback);
    }

    /**
     * The provider implementing the given interface, or null when there is none.
     */
    public static <T> T getProvider(Class<T> type) {
        Object provider = HandleDependImpl.getInstance();
        // When HandleDependImpl does not implement the requested type the result is null, so
        // callers must check it.
        return type.isInstance(provider) ? type.cast(provider) : null;
    }

    public static <T> T getService(Class<T> type) {
        return getProvider(type);
    }

    /**
     * An object of the callback interface that passes each call on to the registered callbacks
     * of that interface.
     */
    public static <T> T getCallback(final Class<T> type) {
        InvocationHandler dispatcher = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, final Method method, final Object[] args) {
                // Methods declared by Object, such as toString, are not forwarded to any callback.
                if (method.getDeclaringClass() == Object.class) {
                    return null;
                }
                Runnable delivery = new Runnable() {
                    @Override
                    public void run() {
                        for (Object callback : sRegistered) {
                            if (type.isInstance(callback)) {
                                deliver(method, callback, args);
                            }
                        }
                    }
                };
                // On the main thread the callbacks run before the proxy call returns; from any
                // other thread the call returns at once and they run later, in posting order.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    delivery.run();
                } else {
                    sMainHandler.post(delivery);
                }
                // The caller gets no value back from any callback.
                return null;
            }
        };
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, dispatcher));
    }

    private static void deliver(Method method, Object callback, Object[] args) {
        try {
            method.invoke(callback, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // A callback's runtime exception is rethrown unwrapped and ends the loop, so later
            // callbacks miss that call; other throwables are wrapped in IllegalStateException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
