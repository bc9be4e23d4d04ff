// Stand-in for the maker's service manager: looks services up in the app's one service table (the decoupling framework's).
package com.bytedance.news.common.service.manager;

public class ServiceManager {
    public static <T> T getService(Class<T> serviceClass) {
        return com.bytedance.frameworks.runtime.decouplingframework.ServiceManager.getService(serviceClass);
    }
}
