/*
 * Static helpers for the question-and-answer screens. Two small lists, recent share platforms and
 * unfollowed user ids, are kept in app preferences as delimited strings. Each list is read, split
 * into a mutable ArrayList, edited, and joined back under the same key, so the join separator must
 * match the split separator. The remaining helpers build accounts, check images, build URL query
 * strings, format counts and toggle list rows, and they keep no state.
 */
package com.ss.android.article.wenda.utils;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.common.businessinterface.share.ShareType;
import com.ss.android.common.util.MiscUtils;
import com.ss.android.image.Image;
import com.ss.android.newmedia.helper.prefs.AppPreferences;
import com.ss.android.wenda.api.entity.common.User;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 问答工具类
 **/
public class WendaUtils {
    /**
     * Separator for the recent-share preference string. It is used both to join in
     * saveRecentShareTypes and to split in getRecentShareTypes, so changing it makes previously
     * stored values read back as a single item.
     */
    private static final String PREF_TOKEN_SPLIT = "\u201a\u2017\u201a";

    public static BaseUserRelation buildAccount(User userInfo, String newSource) {
        // userInfo must be non-null, and 0 is passed to parseLong as the fallback value for the
        // id.
        BaseUserRelation account = new BaseUserRelation(MiscUtils.parseLong(userInfo.user_id, 0L));
        account.mNewSource = newSource;
        return account;
    }

    public static void addRecentShare(ShareType.Share share) {
        if (share == null) {
            return;
        }

        // Only four share enum values get a name. Any other value leaves the name empty, so
        // nothing is recorded.
        String shareName = "";
        if (share == ShareType.Share.WX) {
            shareName = "WX";
        } else if (share == ShareType.Share.WX_TIMELINE) {
            shareName = "WX_TIMELINE";
        } else if (share == ShareType.Share.QQ) {
            shareName = "QQ";
        } else if (share == ShareType.Share.QZONE) {
            shareName = "QZONE";
        }

        if (!TextUtils.isEmpty(shareName)) {
            addRecentShareType(shareName);
        }
    }

    public static void addRecentShareType(String sharePlatformName) {
        if (TextUtils.isEmpty(sharePlatformName)) {
            return;
        }

        // This only reorders names already stored: an empty list returns early without saving, so
        // nothing is ever inserted here. Stored [A,B,C] and adding C moves it to the front, giving
        // [C,A,B]. Adding A finds pos 0 and changes nothing. Adding D finds pos -1 and saves the
        // list unchanged.
        ArrayList<String> list = getRecentShareTypes();
        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        int pos = -1;
        for (int i = 0, N = list.size(); i < N; i++) {
            if (TextUtils.equals(list.get(i), sharePlatformName)) {
                pos = i;
                break;
            }
        }

        // The test pos > 0 skips both "not found" (-1) and "already first" (0).
        if (pos > 0) {
            list.remove(pos);
            list.add(0, sharePlatformName);
        }

        saveRecentShareTypes(list);
    }

    public static void saveRecentShareTypes(List<String> list) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        // An empty list returns before writing, so this method never clears an existing stored
        // value.
        String[] array = list.toArray(new String[list.size()]);
        AppPreferences.getInstance().putString("recent_share_type", TextUtils.join(PREF_TOKEN_SPLIT, array));
    }

    public static ArrayList<String> getRecentShareTypes() {
        String result = AppPreferences.getInstance().getString("recent_share_type", "");
        // TextUtils.split returns an empty array for an empty string, so a missing preference
        // yields an empty list rather than one empty item.
        String[] array = TextUtils.split(result, PREF_TOKEN_SPLIT);
        return new ArrayList<>(Arrays.asList(array));
    }

    public static void addUnfollowUser(long userId) {
        // Ids are appended without a duplicate check, so adding 5 twice stores "5,5".
        String originUserIds = AppPreferences.getInstance().getString("unfollow_user_list", "");

        String userids = TextUtils.isEmpty(originUserIds) ? String.valueOf(userId) : originUserIds + "," + String.valueOf(userId);
        AppPreferences.getInstance().putString("unfollow_user_list", userids);
    }

    public static void removeUnfollowUser(long userId) {
        ArrayList<String> userIds = getUnfollowUserIds();
        // ArrayList.remove(Object) drops only the first equal string, so "5,5" becomes "5" after
        // one call. The list is written back only if something was removed, and removing the last
        // id stores an empty string.
        if (userIds.remove(String.valueOf(userId))) {
            AppPreferences.getInstance().putString("unfollow_user_list", TextUtils.join(",", userIds));
        }
    }

    public static ArrayList<String> getUnfollowUserIds() {
        String result = AppPreferences.getInstance().getString("unfollow_user_list", "");
        String[] array = TextUtils.split(result, ",");
        return new ArrayList<>(Arrays.asList(array));
    }

    /**
     * A null image is invalid, and an image with a null or empty url_list counts as valid.
     * Otherwise every url item must be non-null with a non-empty url.
     */
    public static boolean isImageValid(Image img) {
        if (img == null) {
            return false;
        }
        if (!com.bytedance.common.utility.collection.CollectionUtils.isEmpty(img.url_list)) {
            for (Image.UrlItem item : img.url_list) {
                if (item == null || TextUtils.isEmpty(item.url)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Each key and value is URL-encoded with the given charset and emitted as key=value, with &
     * placed only between pairs. A null value becomes empty, so [(a,"1"),(b,null)] gives "a=1&b=".
     * params must be non-null.
     */
    public static String buildQueryString(List<Pair<String, String>> params, String encode) {
        StringBuilder queryStringBuilder = new StringBuilder();
        for (Pair<String, String> param : params) {
            String key = encodeUrlComponent(param.first, encode);
            String value = param.second != null
                    ? encodeUrlComponent(param.second, encode) : "";
            if (queryStringBuilder.length() > 0) {
                queryStringBuilder.append("&");
            }
            queryStringBuilder.append(key).append("=").append(value);
        }
        return queryStringBuilder.toString();
    }

    private static String encodeUrlComponent(String valueToEncode, String encoding) {
        // A null charset falls back to ISO-8859-1. An unsupported charset name is rethrown as an
        // unchecked IllegalArgumentException.
        if (encoding == null) {
            encoding = "ISO-8859-1"; // 默认的兼容策略
        }
        try {
            return URLEncoder.encode(valueToEncode, encoding);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static final String formatCount(int count) {
        // Counts of 10000 and above are shown in units of ten thousand, rounded half-up to one
        // decimal and suffixed with 万. For example, 12345 becomes 1.2345, then 1.2, then "1.2万",
        // and 10000 becomes "1.0万". Smaller counts, including negatives, are plain digits.
        if (count >= 10000) {
            BigDecimal bigDecimal = new BigDecimal((double) count / 10000);
            return bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "万";
        } else {
            return String.valueOf(count);
        }
    }

    public static final void setViewShown(View view, boolean visible) {
        // The view must carry RecyclerView.LayoutParams, that is, be a RecyclerView item, or the
        // cast fails. Hiding also collapses the view to 0 by 0 so it takes no space. Showing
        // restores wrap-content height and match-parent width, and setLayoutParams applies the
        // change.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        if (visible) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
            layoutParams.height = 0;
            layoutParams.width = 0;
        }
        view.setLayoutParams(layoutParams);
    }

}
