package com.bytedance.router.generator.mapping;

import com.bytedance.router.IMappingInitializer;

import java.util.Map;

/**
 * Registers the route paths of the user pages (settings, profiles, messages, friends) and the other pages
 * FragmentFactory knows in the shared router map; WDRootActivity picks each page's fragment by its uri_host.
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
        routerMap.put("//my_answer_list", root);
        routerMap.put("//my_following_list", root);
        routerMap.put("//mydigg_list", root);
        routerMap.put("//my_favor_list", root);
        routerMap.put("//mydraft_list", root);
        routerMap.put("//rank", root);
        routerMap.put("//find_user", root);
        routerMap.put("//subject", root);
        routerMap.put("//history", root);
        routerMap.put("//user_protocol", root);
        routerMap.put("//privacy_policy", root);
        routerMap.put("//dongtai_detail_new", root);
    }
}
