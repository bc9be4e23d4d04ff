package com.bytedance.article.common.model.auth;

import android.text.TextUtils;
import android.view.View;

import com.ss.android.article.base.app.AppData;
import com.ss.android.image.AsyncImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verified-user badges. A user's auth info is a JSON object such as
 * {"auth_type":"1","auth_info":"Known author"}. The icon for each auth type comes from the
 * "wd_app_user_verify_info_conf" setting, a JSON array of
 * {"type":"1","avatar_icon":{"icon":url,...},"label_icon":{"icon":url,...}}: icon kind 1 is the
 * avatar icon, kind 2 the label icon shown beside a name.
 */
public class ImageUrlUtils {
    private static final int ICON_KIND_LABEL = 2;

    public static String getAuthType(String authInfo) {
        JSONObject json = parse(authInfo);
        return json == null ? "" : json.optString("auth_type");
    }

    public static String getAuthDesc(String authInfo) {
        JSONObject json = parse(authInfo);
        return json == null ? "" : json.optString("auth_info");
    }

    public static String getAuthText(String authInfo) {
        return getAuthDesc(authInfo);
    }

    /**
     * The configured icon URL of the given kind for an auth type, or "" when none is configured.
     */
    public static String resolveUrl(String authType, int kind) {
        if (TextUtils.isEmpty(authType)) {
            return "";
        }
        String config = AppData.getInstance().getAppSettings().getUserAuthInfoConfig();
        if (TextUtils.isEmpty(config)) {
            return "";
        }
        try {
            JSONArray entries = new JSONArray(config);
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.optJSONObject(i);
                if (entry != null && authType.equals(entry.optString("type"))) {
                    JSONObject icon = entry.optJSONObject(kind == ICON_KIND_LABEL ? "label_icon" : "avatar_icon");
                    return icon == null ? "" : icon.optString("icon");
                }
            }
        } catch (JSONException ignored) {
        }
        return "";
    }

    /**
     * The configured entry of the user's auth type ({"type", "avatar_icon", "label_icon"}), or null
     * when the auth info or the entry is missing.
     */
    public static JSONObject parseAvatarInfo(String authInfo) {
        String authType = getAuthType(authInfo);
        if (TextUtils.isEmpty(authType)) {
            return null;
        }
        String config = AppData.getInstance().getAppSettings().getUserAuthInfoConfig();
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        try {
            JSONArray entries = new JSONArray(config);
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.optJSONObject(i);
                if (entry != null && authType.equals(entry.optString("type"))) {
                    return entry;
                }
            }
        } catch (JSONException ignored) {
        }
        return null;
    }

    /**
     * Shows the label icon of the user's auth type, or hides the view when there is none.
     */
    public static void bindAuthIcon(AsyncImageView view, String authInfo) {
        if (view == null) {
            return;
        }
        String url = resolveUrl(getAuthType(authInfo), ICON_KIND_LABEL);
        if (TextUtils.isEmpty(url)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setUrl(url);
        }
    }

    public static void setAuthIcon(AsyncImageView view, String authInfo) {
        bindAuthIcon(view, authInfo);
    }

    public static void setAuthInfo(AsyncImageView view, String authInfo) {
        bindAuthIcon(view, authInfo);
    }

    public static void setVerifiedIcon(AsyncImageView view, String authInfo) {
        bindAuthIcon(view, authInfo);
    }

    public static void loadWithAuthInfo(AsyncImageView view, String authInfo) {
        bindAuthIcon(view, authInfo);
    }

    public static void bindAuthImage(AsyncImageView view, String authInfo) {
        bindAuthIcon(view, authInfo);
    }

    public static void loadImage(AsyncImageView view, String authInfo) {
        bindAuthIcon(view, authInfo);
    }

    private static JSONObject parse(String authInfo) {
        if (TextUtils.isEmpty(authInfo)) {
            return null;
        }
        try {
            return new JSONObject(authInfo);
        } catch (JSONException e) {
            return null;
        }
    }
}
