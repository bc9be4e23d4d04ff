/*
 * Describes one sign-in or sharing platform: a fixed key with icon and name resources, plus public
 * mutable login state such as token, open id, expiry and authorization. The eleven platforms exist
 * only as static singletons, so state written through any reference is seen by all code holding
 * that platform. findByName turns a key string from elsewhere back into one of those singletons by
 * scanning ALL_PLATFORMS.
 */
package com.ss.android.account.model;

import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.ss.android.account.R;

public class AccountPlatform {

    public boolean bindable;
    public final String platformKey;
    public int iconRes;
    public final int nameRes;

    public boolean shared;
    public boolean loggedIn;
    public String accessToken;
    public String openId;
    /**
     * Starts at -1 before any expiry has been stored; the constructor leaves it at that value.
     */
    public long expireTime = -1;

    public boolean authorized;
    public String displayName;
    public long createTime;
    public long updateTime;

    public static final AccountPlatform sinaWeibo = new AccountPlatform(
            "sina_weibo", R.drawable.account_icon_weibo,
            R.string.ss_pname_weibo);

    public static final AccountPlatform qqWeibo = new AccountPlatform(
            "qq_weibo", R.drawable.account_icon_tencent,
            R.string.ss_pname_tencent);

    public static final AccountPlatform renrenSns = new AccountPlatform(
            "renren_sns", R.drawable.account_icon_renren,
            R.string.ss_pname_renren);

    public static final AccountPlatform kaixinSns = new AccountPlatform(
            "kaixin_sns", R.drawable.account_icon_kaixin,
            R.string.ss_pname_kaixin);

    public static final AccountPlatform qzoneSns = new AccountPlatform(
            "qzone_sns", R.drawable.account_icon_qzone,
            R.string.ss_pname_qzone);

    public static final AccountPlatform mobile = new AccountPlatform(
            "mobile", R.drawable.account_icon_mobile,
            R.string.ss_pname_mobile);

    public static final AccountPlatform weixin = new AccountPlatform(
            "weixin", R.drawable.account_icon_weixin,
            R.string.ss_pname_weixin);

    public static final AccountPlatform flyme = new AccountPlatform(
            "flyme", R.drawable.account_icon_meizu,
            R.string.ss_pname_flyme);

    public static final AccountPlatform huawei = new AccountPlatform(
            "huawei", R.drawable.ic_huawei_login_normal,
            R.string.ss_pname_huawei);

    public static final AccountPlatform telecom = new AccountPlatform(
            "telecom", R.drawable.tianyi_login, R.string.ss_pname_telecom);

    public static final AccountPlatform xiaomi = new AccountPlatform(
            "xiaomi", R.drawable.xiaomi_sdk_login,
            R.string.ss_pname_xiaomi);

    /**
     * Lookup order and coverage for findByName; a new platform constant must also be listed here,
     * or findByName returns null for its key.
     */
    private static final AccountPlatform[] ALL_PLATFORMS = {
            sinaWeibo, qqWeibo, renrenSns, kaixinSns, qzoneSns, mobile, weixin,
            flyme, huawei, telecom, xiaomi};

    /**
     * Compares keys with TextUtils.equals in array order and returns the first match. For an
     * unknown key, or for null (every key is non-null), it logs a warning and returns null, so
     * callers must check the result.
     */
    public static AccountPlatform findByName(String platform) {
        for (AccountPlatform p : ALL_PLATFORMS) {
            if (TextUtils.equals(p.platformKey, platform)) {
                return p;
            }
        }
        Logger.w("PlatformItem", "Could not find platform by name " + platform);
        return null;
    }

    /**
     * Resets login state: accessToken starts as an empty string but openId as null, so the two are
     * tested differently.
     */
    public AccountPlatform(String platformKey, int iconRes, int nameRes) {
        super();
        this.iconRes = iconRes;
        this.platformKey = platformKey;
        this.nameRes = nameRes;
        bindable = false;
        shared = false;
        loggedIn = false;
        accessToken = "";
        openId = null;
        authorized = false;
        displayName = "";
    }
}
