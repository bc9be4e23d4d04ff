// Stand-in for the maker's decoupling framework: its obfuscated short form of registering a service.
package com.bytedance.frameworks.runtime.decouplingframework;

public class a_2 {

    public static <T> void a(Class<T> serviceClass, T service) {
        ServiceRegistry.registerService(serviceClass, service);
    }
}
