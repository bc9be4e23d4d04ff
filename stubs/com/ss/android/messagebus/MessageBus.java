// Stand-in for the maker's message bus library: delivers posted events to @Subscriber methods.
package com.ss.android.messagebus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registered objects are held strongly until unregistered. Each @Subscriber method of the
 * object's class and its superclasses, private ones included, gets the events whose type is
 * assignable to its single parameter (an overridden one is called once); a subscriber
 * unregistered before a queued UI delivery runs does not get it.
 */
public class MessageBus {
    private static final String TAG = "MessageBus";
    private static volatile MessageBus sInstance;

    private final List<Registration> mRegistrations = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static MessageBus getInstance() {
        if (sInstance == null) {
            synchronized (MessageBus.class) {
                if (sInstance == null) {
                    sInstance = new MessageBus();
                }
            }
        }
        return sInstance;
    }

    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        for (Registration registration : mRegistrations) {
            if (registration.target == subscriber) {
                return;
            }
        }
        List<Method> methods = new ArrayList<>();
        Set<String> signatures = new HashSet<>();
        for (Class<?> cls = subscriber.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            String name = cls.getName();
            if (name.startsWith("java.") || name.startsWith("android.")) {
                break;
            }
            for (Method method : cls.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscriber.class) && method.getParameterTypes().length == 1
                        && signatures.add(method.getName() + "(" + method.getParameterTypes()[0].getName() + ")")) {
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        mRegistrations.add(new Registration(subscriber, methods));
    }

    public void unregister(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        for (Registration registration : mRegistrations) {
            if (registration.target == subscriber) {
                mRegistrations.remove(registration);
            }
        }
    }

    public void post(Object event) {
        if (event == null) {
            return;
        }
        for (final Registration registration : mRegistrations) {
            for (final Method method : registration.methods) {
                if (!method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                ThreadMode mode = method.getAnnotation(Subscriber.class).mode();
                if (mode == ThreadMode.UI) {
                    final Object queued = event;
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mRegistrations.contains(registration)) {
                                invoke(registration.target, method, queued);
                            }
                        }
                    });
                } else {
                    invoke(registration.target, method, event);
                }
            }
        }
    }

    private static void invoke(Object target, Method method, Object event) {
        try {
            method.invoke(target, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            Log.e(TAG, "subscriber " + method + " failed", cause);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "subscriber " + method + " not accessible", e);
        }
    }

    private static final class Registration {
        final Object target;
        final List<Method> methods;

        Registration(Object target, List<Method> methods) {
            this.target = target;
            this.methods = methods;
        }
    }
}
