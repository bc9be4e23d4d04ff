package com.bytedance.router.generator.mapping;

import java.util.Map;

/**
 * Test fixture: a generated-style mapping with one route.
 */
public final class SmartrouterIniter_routertest {

    public void init(Map<String, String> routerMap) {
        routerMap.put("//router_test/page", "com.bytedance.router.RouterTestTarget");
    }
}
