/*
 * Holds static share configuration shared by all callers. A public map links each ShareAction to a
 * ShareTarget with its app id; it starts with the two WeChat actions and setWxAppId updates them.
 * The class also picks the DingTalk app id by package name and keeps an enabled flag. It turns a
 * DES-encrypted JSON string into a priority-sorted list of per-package keys, which is cached once
 * a parse completes.
 */
package com.ss.android.article.share.crypto;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.article.share.entity.ShareAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareConfigManager {

    private static String configJson = null;
    private static boolean enabled = false;
    private static boolean initialized = false;
    private static List<WxShareKey> shareAppList = null;


    /**
     * The map is public and mutable; setWxAppId recreates both WeChat entries if they have been
     * removed.
     */
    public static Map<ShareAction, ShareTarget> shareTargets = new HashMap<>();

    static {
        ShareTarget wxTarget = new ShareTarget(ShareAction.wx);
        wxTarget.appId = "YOUR_WECHAT_APP_ID";
        shareTargets.put(ShareAction.wx, wxTarget);

        ShareTarget wxTimeLineTarget = new ShareTarget(ShareAction.wxtimeline);
        wxTimeLineTarget.appId = "YOUR_WECHAT_APP_ID";
        shareTargets.put(ShareAction.wxtimeline, wxTimeLineTarget);
    }

    /**
     * Returns the cached list once a parse has completed; until then, each call decrypts and
     * parses configJson again.
     */
    public static List<WxShareKey> getShareApps() {
        if (shareAppList != null) {
            return shareAppList;
        }
        return parseShareApps(configJson);
    }

    public static List<WxShareKey> parseShareApps(@NonNull String json) {

        // Empty json gives an immutable empty list, while a decryption failure below gives a new
        // mutable empty list.
        if (StringUtils.isEmpty(json)) {
            return Collections.emptyList();
        }

        List<WxShareKey> list = new ArrayList<>();

        String tt = null;
        try {
            // A decryption error is printed and leaves tt null, so the method returns an empty
            // list without caching it.
            tt = DesCrypto.decrypt(json.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils.isEmpty(tt)){
            return list;
        }

        try {
            JSONArray jsonArray = new JSONArray(tt);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Array entries that are not objects are skipped; missing fields become "" and 0
                // through optString and optInt.
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    String pkg = jsonObject.optString("pkg");
                    String key = jsonObject.optString("key");
                    int priority = jsonObject.optInt("priority");

                    WxShareKey shareKey = new WxShareKey();
                    shareKey.pkg = pkg;
                    shareKey.key = key;
                    shareKey.priority = priority;

                    list.add(shareKey);
                }
            }
            Collections.sort(list, new Comparator<WxShareKey>() {
                @Override
                public int compare(WxShareKey lhs, WxShareKey rhs) {
                    if (lhs == null || rhs == null) {
                        return 0;
                    }
                    // Sorts in descending order; for example, priorities 1, 5 and 3 become 5, 3,
                    // 1.
                    return rhs.priority - lhs.priority; //大的优先级排在前面
                }
            });
            // The cache is set only after parsing and sorting finish; on a JSON error, the entries
            // added so far are returned uncached.
            shareAppList = list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Sets one id for both the chat and timeline WeChat targets, creating either entry if it is
     * missing.
     */
    public static void setWxAppId(String appId) {

        ShareTarget wxTarget = shareTargets.get(ShareAction.wx);
        if (wxTarget == null) {
            wxTarget = new ShareTarget(ShareAction.wx);
            shareTargets.put(ShareAction.wx, wxTarget);
        }
        wxTarget.appId = appId;

        wxTarget = shareTargets.get(ShareAction.wxtimeline);
        if (wxTarget == null) {
            wxTarget = new ShareTarget(ShareAction.wxtimeline);
            shareTargets.put(ShareAction.wxtimeline, wxTarget);
        }
        wxTarget.appId = appId;

    }

    /**
     * 获取appId
     */
    public static String getAppId(ShareAction action) {
        ShareTarget target = shareTargets.get(action);

        // Actions without an entry in the map give null.
        return target != null ? target.appId:null;
    }

    public static String getAppIdForPackage(Context context) {
        String appId = "YOUR_DINGTALK_APP_ID"; //default
        // Only the package "com.ss.android.article.local" gets the local id; any other package, or
        // a null context, gets the default.
        if (context != null && !TextUtils.isEmpty(context.getPackageName()) && "com.ss.android.article.local".equals(context.getPackageName())) {
            appId = "YOUR_DINGTALK_LOCAL_APP_ID";
        }
        return appId;
    }

    public static void setEnabled(boolean enabled) {

        ShareConfigManager.enabled = enabled;
    }

    public static boolean isEnabled() {

        return ShareConfigManager.enabled;
    }

    public static boolean isInitialized() {

        return ShareConfigManager.initialized;
    }


}
