/*
 * Process-wide, lazily created list of ServiceListener objects that ServiceLocator.registerService
 * notifies after each new registration.
 */
package com.ss.android.module.service;

import com.ss.android.module.listener.ServiceListener;

import java.util.ArrayList;
import java.util.List;

public class ServiceObserverHub {
    private static ServiceObserverHub sharedInstance;

    // 需要保证原子性
    public static synchronized ServiceObserverHub getInstance() {
        if(sharedInstance == null) {
            sharedInstance = new ServiceObserverHub();
        }
        return sharedInstance;
    }

    private List<ServiceListener> listeners = new ArrayList<>();

    public void addListener(ServiceListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Returns the live list itself, not a copy, so listeners added later appear in later
     * iterations.
     */
    public List<ServiceListener> getListeners() {
        return listeners;
    }
}
