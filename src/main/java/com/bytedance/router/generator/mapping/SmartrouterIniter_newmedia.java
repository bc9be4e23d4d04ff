package com.bytedance.router.generator.mapping;

import com.bytedance.router.IMappingInitializer;

import java.util.Map;

/**
 * Registers the route path of the in-app browser in the shared router map.
 */
public final class SmartrouterIniter_newmedia implements IMappingInitializer {

    public SmartrouterIniter_newmedia() {

    }

    @Override
    public void init(Map<String, String> routerMap) {
        routerMap.put("//webview", "com.ss.android.newmedia.activity.browser.BrowserActivity");
    }
}
