/*
 * Pairs the service interface a receiver depends on with the class name of the receiver
 * implementation.
 */
package com.ss.android.module.registry;

public class ServiceEntry {
    private Class serviceClass;
    private String implClassName;

    public Class getServiceClass() {
        return serviceClass;
    }

    public String getImplClassName() {
        return implClassName;
    }
}
