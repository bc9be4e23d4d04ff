/*
 * Maps short route keys to fully qualified fragment class names and builds a fragment for a key by
 * reflection. The table is filled once in the private constructor of the lazily created singleton
 * and is only read afterwards, so callers go through getInstance and then createFragment. An empty
 * key, an unknown key or a failed instantiation yields null rather than an exception, so every
 * caller must check the result.
 */
package com.ss.android.article.wenda.utils;

import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;

public class FragmentFactory {
    /**
     * Route key to class name. Several keys share one class name, so the fragment returned does
     * not by itself tell which key was requested. Keys are unique: a repeated put would replace
     * the earlier entry.
     */
    private final ArrayMap<String, String> routes;

    private FragmentFactory() {
        routes = new ArrayMap<>();
        routes.put("search", "com.ss.android.wenda.search.fragment.QuestionSearchFragment");

        routes.put("setting", "com.ss.android.wenda.mine.fragment.BaseSettingFragment");
        routes.put("profile_setting", "com.ss.android.wenda.mine.fragment.ProfileSettingFragment");

        routes.put("user_followed_list", "com.ss.android.wenda.message.fragment.MsgFollowersFragment");
        routes.put("user_get_digg_list", "com.ss.android.wenda.message.fragment.DiggMessageFragment");
        routes.put("msg_invited_list", "com.ss.android.wenda.message.fragment.MsgInvitedFragment");
        routes.put("notification_list", "com.ss.android.wenda.message.fragment.NotificationFragment");
        routes.put("message_list", "com.ss.android.wenda.message.fragment.MessageListFragment");

        routes.put("invite_user_list", "com.ss.android.wenda.invitation.fragment.InviteUserTabFragment");
        routes.put("profile", "com.ss.android.wenda.mine.fragment.NewUserProfileFragment");
        routes.put("add_friend", "com.ss.android.wenda.friends.fragment.AddFriendsFragment");
        routes.put("contact_friend_list", "com.ss.android.wenda.friends.fragment.ContactsFriendListFragment");
        routes.put("answer_list_more", "com.ss.android.wenda.list.ui.FoldAnswerListFragment");

        routes.put("my_answer_list", "com.ss.android.wenda.common.CommonBrowserFragment");
        routes.put("my_following_list", "com.ss.android.wenda.common.CommonBrowserFragment");
        routes.put("mydigg_list", "com.ss.android.wenda.common.CommonBrowserFragment");
        routes.put("my_favor_list", "com.ss.android.wenda.common.CommonBrowserFragment");
        routes.put("mydraft_list", "com.ss.android.wenda.common.CommonBrowserFragment");
        routes.put("rank", "com.ss.android.wenda.common.CommonBrowserFragment");
        routes.put("find_user", "com.ss.android.wenda.common.CommonBrowserFragment");
        routes.put("subject", "com.ss.android.wenda.common.CommonBrowserFragment");
        routes.put("dongtai_detail_new", "com.ss.android.wenda.dynamicdetail.fragment.DynamicDetailFragment");

        routes.put("history", "com.ss.android.wenda.common.CommonBrowserFragment");
        routes.put("user_protocol", "com.ss.android.wenda.common.CommonBrowserFragment");
        routes.put("privacy_policy", "com.ss.android.wenda.common.CommonBrowserFragment");
    }

    /**
     * The holder class is loaded, and the instance built, only when getInstance first touches it;
     * JVM class initialization runs that creation once, even across threads.
     */
    private static class SingletonHolder {
        private static final FragmentFactory instance = new FragmentFactory();
    }

    public static FragmentFactory getInstance() {
        return SingletonHolder.instance;
    }

    public Fragment createFragment(String fragmentKey) {
        // A null or empty key returns null before the map is consulted.
        if (TextUtils.isEmpty(fragmentKey) || null == routes) {
            return null;
        }
        // 获取组件信息
        String comName = routes.get(fragmentKey);
        // An unknown key gives a null class name. For example, "unknown" returns null without any
        // reflection.
        if (TextUtils.isEmpty(comName)) {
            return null;
        }

        // newInstance needs an accessible no-argument constructor on a concrete class. An abstract
        // class or a hidden constructor raises the exceptions below, and each is handled the same
        // way as a missing class.
        try {
            // 反射的方式实例化组件
            return (Fragment) Class.forName(comName).newInstance();
        } catch (InstantiationException e) {
            // The stack trace is printed only when debug logging is on. In every case the caller
            // sees only null.
            if (Logger.debug()) {
                e.printStackTrace();
            }
            return null;
        } catch (IllegalAccessException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
            return null;
        } catch (ClassNotFoundException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
