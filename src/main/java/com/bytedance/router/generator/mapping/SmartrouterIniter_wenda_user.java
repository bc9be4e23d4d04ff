package com.bytedance.router.generator.mapping;

import com.bytedance.router.IMappingInitializer;

import java.util.Map;

/**
 * Registers the route paths of the user pages (settings, profiles, messages, friends) in the shared router map;
 * WDRootActivity picks each page's fragment by its uri_host.
 */
public final class SmartrouterIniter_wenda_user implements IMappingInitializer {

    public SmartrouterIniter_wenda_user() {

    }

    @Override
    public void init(Map<String, String> routerMap) {
        String root = "com.ss.android.article.wenda.activity.WDRootActivity";
        routerMap.put("//setting", root);
        routerMap.put("//profile_setting", root);
        routerMap.put("//profile", root);
        routerMap.put("//add_friend", root);
        routerMap.put("//contact_friend_list", root);
        routerMap.put("//user_followed_list", root);
        routerMap.put("//user_get_digg_list", root);
        routerMap.put("//msg_invited_list", root);
        routerMap.put("//notification_list", root);
        routerMap.put("//message_list", root);
    }
}
