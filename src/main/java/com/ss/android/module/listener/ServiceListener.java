/*
 * Receives the class of each service as it is registered.
 */
package com.ss.android.module.listener;

public interface ServiceListener {

    void onServiceRegistered(Class serviceClass);
}
