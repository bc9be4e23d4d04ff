// Stand-in for the maker's bridge SDK: reads the @BridgeMethod methods of a module class.
package com.bytedance.sdk.bridge.annotation;

import com.bytedance.sdk.bridge.BridgeMethodInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BridgeAnnotationHelper {
    private static final Map<Class<?>, ClassInfo> sCache = new ConcurrentHashMap<>();

    public static class ClassInfo {
        private final List<BridgeMethodInfo> mMethodInfos;

        ClassInfo(List<BridgeMethodInfo> methodInfos) {
            mMethodInfos = methodInfos;
        }

        public List<BridgeMethodInfo> getMethodInfos() {
            return mMethodInfos;
        }
    }

    /**
     * Null when the class has no bridge method.
     */
    public static ClassInfo getClassInfo(Class<?> clazz) {
        if (clazz == null) {
            return null;
        }
        ClassInfo info = sCache.get(clazz);
        if (info == null) {
            List<BridgeMethodInfo> methods = new ArrayList<>();
            for (Method method : clazz.getMethods()) {
                BridgeMethod annotation = method.getAnnotation(BridgeMethod.class);
                if (annotation != null) {
                    methods.add(new BridgeMethodInfo(method, annotation.value(), annotation.sync(), annotation.params()));
                }
            }
            if (methods.isEmpty()) {
                return null;
            }
            info = new ClassInfo(methods);
            sCache.put(clazz, info);
        }
        return info;
    }
}
