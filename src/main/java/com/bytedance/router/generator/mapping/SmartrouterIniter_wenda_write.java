package com.bytedance.router.generator.mapping;

import com.bytedance.router.IMappingInitializer;

import java.util.Map;

/**
 * Registers the route paths of the question search and the invite-to-answer page in the shared router map;
 * WDRootActivity picks each page's fragment by its uri_host.
 */
public final class SmartrouterIniter_wenda_write implements IMappingInitializer {

    public SmartrouterIniter_wenda_write() {

    }

    @Override
    public void init(Map<String, String> routerMap) {
        String root = "com.ss.android.article.wenda.activity.WDRootActivity";
        routerMap.put("//search", root);
        routerMap.put("//invite_user_list", root);
    }
}
