/*
 * Resolves service interfaces to implementations on top of ServiceManager, and creates an
 * implementation by reflection from ServiceImplRegistry the first time one is requested.
 * registerService stores an instance only if none is present. It then tells each
 * ServiceObserverHub listener, such as ReceiverDelegate, and runs any callback waiting in
 * pendingCallbacks for that interface. getServiceOrProxy returns a dynamic proxy when nothing can
 * be found, so calls on it return zero, false or null instead of failing.
 * isReceiverServiceRegistered lets receiver dispatch ask whether a receiver's service is ready.
 */
package com.ss.android.module.service;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.common.utility.Logger;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.ss.android.module.listener.ServiceListener;
import com.ss.android.module.registry.ServiceEntry;
import com.ss.android.module.registry.ServiceImplRegistry;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

import org.json.JSONObject;

public class ServiceLocator {

    public static interface ServiceCallback<T> {
        void onServiceReady(T service);
    }

    private static final String TAG = "b";

    /**
     * A callback here runs once, when its interface is registered, and is then removed.
     */
    private static HashMap<Class, ServiceCallback> pendingCallbacks = new HashMap<>();

    @Nullable
    public static <T> T getService(Class<T> classType) {
        T t = ServiceManager.getService(classType);
        if (t != null) {
            return t;
        } else {
            String impl = ServiceImplRegistry.implClassNames.get(classType);
            if (!TextUtils.isEmpty(impl)) {
                try {
                    Class<?> clazz = Class.forName(impl);
                    t = (T) clazz.newInstance();
                    registerService(classType, t);
                    return ServiceManager.getService(classType);
                } catch (Throwable e) {
                    if (isMonitoredImpl(impl)) {
                        Logger.e(TAG, "load " + impl + " exception.", e);
                    }
                    return t;
                }
            } else {
                // An interface with no mapping is logged with a stack trace and gives null.
                String msg = "classname " + classType.getName() + " is empty.";
                Logger.e(TAG, msg, new Exception(msg));
            }
        }
        return null;
    }

    /**
     * Example: for an unmapped interface with no instance, a method returning int gives 0 and one
     * returning an object gives null. For monitored names, the failure is also sent as
     * dex_module_fail, with the canonical class name used when there is no mapping.
     */
    @Deprecated
    public static <T> T getServiceOrProxy(Class<T> classType) {
        T service = getService(classType);
        if (service == null) {
            try {
                InvocationHandler handler = new DefaultValueHandler();
                // The proxy is never registered, so each call makes a new one until a real service
                // appears.
                service = (T) Proxy.newProxyInstance(classType.getClassLoader(),
                        new Class[]{classType}, handler);
            } catch (Throwable e) {
                return service;
            }
            try {
                String impl =  ServiceImplRegistry.implClassNames.get(classType);
                if (TextUtils.isEmpty(impl)) {
                    impl = classType.getCanonicalName();
                }
                if (isMonitoredImpl(impl)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("module", impl);
                    MonitorToutiao.monitorLogSend("dex_module_fail", jsonObject);
                }
            } catch (Throwable e) {
            }
        }
        return service;
    }

    /**
     * Only these implementation names produce error logs and failure reports.
     */
    private static boolean isMonitoredImpl(String impl) {
        return "com.ss.android.feed.FeedDependImpl".equals(impl)
                || "com.ss.android.ugc.TopicDependImpl".equals(impl)
                || "com.ss.android.mine.MineDependImpl".equals(impl)
                || "com.ss.android.video.VideoDependImpl".equals(impl)
                || "com.ss.android.wenda.WendaDependImpl".equals(impl)
                || "com.ss.android.detail.DetailDependImpl".equals(impl);
    }
    
    /**
     * A null instance, or an interface that already has an instance, is ignored. The first
     * registration stands, and listeners are not told again for an interface already present.
     */
    public static <T> void registerService(Class<T> classType, T t) {
        if(t == null) {
            return;
        }

        if(ServiceManager.getService(classType) != null) {
            return;
        }

        ServiceManager.registerService(classType, t);

        // Notifications and the callback run under the class lock on the registering thread, so
        // two registrations notify one after the other.
        synchronized (ServiceLocator.class) {

            // Each listener is called synchronously here; ReceiverDelegate's listener only queues
            // a retry pass on its dispatcher.
            for(ServiceListener listener : ServiceObserverHub.getInstance().getListeners()) {
                listener.onServiceRegistered(classType);
            }

            // 延时请求
            ServiceCallback callback = pendingCallbacks.get(classType);
            if (callback != null) {
                callback.onServiceReady(t);
                pendingCallbacks.remove(classType);
            }
        }
    }

    public static boolean isServiceRegistered(Class classType) {
        return ServiceManager.getService(classType) != null;
    }

    /**
     * False for a null entry or an entry with no service class. Such receivers are never
     * dispatched directly from onReceive and are queued instead when the intent has an action.
     */
    public static boolean isReceiverServiceRegistered(ServiceEntry receiverInfo) {
        if(receiverInfo != null) {
            Class c = receiverInfo.getServiceClass();
            if(c != null) {
                return isServiceRegistered(c);
            }
        }
        return false;
    }

    /**
     * Returns zero of the matching primitive type, because a null for a primitive return would
     * throw when the proxy unboxes it. Every object return, and void, gets null.
     */
    public static class DefaultValueHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getReturnType().equals(boolean.class)) {
                return false;
            } else if (method.getReturnType().equals(int.class)) {
                return 0;
            } else if (method.getReturnType().equals(short.class)) {
                return (short) 0;
            } else if (method.getReturnType().equals(long.class)) {
                return 0L;
            } else if (method.getReturnType().equals(byte.class)) {
                return (byte) 0;
            } else if (method.getReturnType().equals(char.class)) {
                return (char) 0;
            } else if (method.getReturnType().equals(float.class)) {
                return 0f;
            } else if (method.getReturnType().equals(double.class)) {
                return 0.0;
            }

            return null;
        }
    }
}
