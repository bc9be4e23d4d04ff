/*
 * Either fetches the current user's profile or binds or logs in with a third-party credential, on
 * a worker thread, and reports back to a handler. The first constructor sets up a plain profile
 * fetch, and the other two set bindMode and carry either an access token or a code. run builds the
 * request URL and checks the response's message field. On success it turns the inner data object
 * into a UserInfo2 through parseUserInfo and sends message 1001; every other outcome sends message
 * 1002 with an error code and requestCode.
 */
package com.ss.android.account.request;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.account.AccountCallbackProxy;
import com.ss.android.account.SpipeData;
import com.ss.android.account.model.AccountPlatform;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoThread extends AbsApiThread {
    /**
     * Holder that parseUserInfo fills. platforms maps platform names to their AccountPlatform
     * entries, and run sets platform to the thread's own platform field.
     */
    public static class UserInfo2 {
        public String name;

        public int gender;
        
        public String screenName;
        
        public String verifiedContent;

        public String description;
        
        public boolean isGenerated;

        public String avatarUrl;
        
        public long mediaAccountId;
        
        public String mediaName;
        
        public String mediaAvatarUrl;
        
        public String userDecoration;
        
        public int displayOcrEntrance = 0;

        public long userId;
        
        public String sessionKey;
        
        public boolean isVerified;
        
        public boolean isNewUser;

        public boolean isRecommendAllowed;

        public String recommendHintMessage;
        
        public final Map<String, AccountPlatform> platforms = new HashMap<String, AccountPlatform>();
        
        public String platform;
        /**
         * 用户关注数量
         */
        public int followingsCount;
        
        /**
         * 用户粉丝数量
         */
        public int followersCount;
        
        /**
         * 最近访客数
         */
        public int recentVisitCount;
        /**
         *  是否能被手机号找到
         */
        public boolean canBeFoundByPhone;

        public long mediaId;

        public String bgImageUrl; // 用户中心背景图片
    }

    final Handler handler;
    final Context appContext;
    final boolean bindMode;
    final String platform;
    final String accessToken;
    final String expiresIn;
    final String uid;
    final String code;
    final int platformId;
    final int requestCode;
    /**
     * Only the two bind constructors set this; when it is true, the switch-bind URL is used no
     * matter what bindMode or the login state is.
     */
    private boolean isLinking;
    private String authToken;
    final Map<String, String> extraParams;

    /**
     * Profile fetch: bindMode is false, so run requests USER_INFO_URL without parameters and
     * reports platformId back unchanged.
     */
    public UserInfoThread(Context context, Handler handler, int requestCode, int platformId) {
        this.appContext = context.getApplicationContext();
        this.handler = handler;
        this.requestCode = requestCode;
        this.bindMode = false;
        this.platform = null;
        this.accessToken = null;
        this.expiresIn = null;
        this.uid = null;
        this.code = null;
        this.platformId = platformId;
        this.extraParams = null;
    }

    /**
     * Bind or login with an access token plus an optional expiry and uid; extraBindParams are
     * appended as further query parameters.
     */
    public UserInfoThread(Context context, Handler handler, int requestCode, String platform, String accessToken,
            String expiresIn, String uid, int platformId, String authToken, boolean isLinking, Map<String, String> extraBindParams) {
        this.appContext = context.getApplicationContext();
        this.handler = handler;
        this.requestCode = requestCode;
        this.bindMode = true;
        this.platform = platform;
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.uid = uid;
        this.code = null;
        this.platformId = platformId;
        this.isLinking = isLinking;
        this.authToken = authToken;
        this.extraParams = extraBindParams;
    }

    /**
     * Bind or login that uses a code instead of an access token.
     */
    public UserInfoThread(Context context, Handler handler, int requestCode, String platform, String code,
            int platformId, String authToken, boolean isLinking) {
        this.appContext = context.getApplicationContext();
        this.handler = handler;
        this.requestCode = requestCode;
        this.bindMode = true;
        this.platform = platform;
        this.accessToken = null;
        this.expiresIn = null;
        this.uid = null;
        this.code = code;
        this.platformId = platformId;
        this.isLinking = isLinking;
        this.authToken = authToken;
        this.extraParams = null;
    }

    @Override
    public void run() {
        // Default code for an empty response, an unknown message, or an error without a recognised
        // name.
        int error = 18;
        // Filled only for the connect_switch error, but always attached to the failure message.
        Bundle bundle = new Bundle();
        try {
            StringBuilder sb = new StringBuilder();
            if (isLinking || bindMode) {
                boolean bLogin = SpipeData.getInstance().isLoggedIn();
                // Linking takes priority; otherwise a logged-in user gets the bind URL and anyone
                // else gets the login URL. The platform parameter is always added, every other
                // parameter only when it is non-empty, and each key and value passes through
                // Uri.encode.
                sb.append(isLinking ? SpipeData.SWITCH_BIND_URL : (bLogin ? SpipeData.BIND_URL : SpipeData.LOGIN_URL));
                sb.append("?platform=").append(Uri.encode(platform));
                if (!StringUtils.isEmpty(accessToken)) {
                    sb.append("&access_token=").append(Uri.encode(accessToken));
                }
                if (!StringUtils.isEmpty(expiresIn)) {
                    sb.append("&expires_in=").append(Uri.encode(expiresIn));
                }
                if (!StringUtils.isEmpty(uid)) {
                    sb.append("&uid=").append(Uri.encode(uid));
                }
                if (!StringUtils.isEmpty(code)) {
                    sb.append("&code=").append(Uri.encode(code));
                }
                if (!TextUtils.isEmpty(authToken)) {
                    sb.append("&auth_token=").append(Uri.encode(authToken));
                }
                // Entries with an empty key are skipped.
                if (extraParams != null && !extraParams.isEmpty()) {
                    for (String key : extraParams.keySet()) {
                        if (!StringUtils.isEmpty(key)) {
                            sb.append("&").append(Uri.encode(key)).append("=").append(Uri.encode(extraParams.get(key)));
                        }
                    }
                }
            } else {
                sb.append(SpipeData.USER_INFO_URL);
            }

            String response = NetworkUtils.executeGet(4096, sb.toString());

            if (response == null || response.length() == 0) {
                error = 18;
            } else {
                JSONObject data = new JSONObject(response);
                boolean success = true;
                // getString throws when message is missing, and the catch below then turns that
                // into an error code.
                String message = data.getString("message");

                // For an error response, data.name selects the code: 105 for session_expired, 111
                // with three bundle strings for connect_switch in bindMode, and 18 otherwise.
                if ("error".equals(message)) {
                    data = data.getJSONObject("data");
                    String name = data.optString("name");

                    if ("session_expired".equals(name)) {
                        error = 105;
                        success = false;
                    } else if (bindMode && "connect_switch".equals(name)) {
                        error = 111;
                        bundle.putString("bundle_error_tip", data.optString("description"));
                        bundle.putString("extra_confirm_bind_exist_tips", data.optString("dialog_tips"));
                        bundle.putString("extra_auth_token", data.optString("auth_token"));
                        success = false;
                    } else {
                        error = 18;
                        success = false;
                    }
                } else if ("success".equals(message)) {

                } else {
                    // Any message other than error or success fails with the default code 18.
                    Logger.w("snssdk", "user_info status: " + message);
                    success = false;
                }

                if (success) {
                    // parseUserInfo throws if data has no connects array, which makes this request
                    // fail.
                    UserInfo2 info = parseUserInfo(data.getJSONObject("data"));
                    if (info != null) {
                        info.platform = platform;
                    }

                    // A plain fetch always reports platformId; a bind reports it only when
                    // new_platform is "1" and otherwise reports 0. arg2 returns requestCode so the
                    // caller can match the reply.
                    int retPlatformId = 0;
                    if (!bindMode) {
                        retPlatformId = platformId;
                    } else {
                        String newPlatform = data.optString("new_platform");
                        if ("1".equals(newPlatform)) {
                            retPlatformId = platformId;
                        }
                    }

                    Message msg = handler.obtainMessage(1001);
                    msg.obj = info;
                    msg.arg1 = retPlatformId;
                    msg.arg2 = requestCode;
                    handler.sendMessage(msg);
                    return;
                }
            }
        } catch (Throwable t) {
            error = AccountCallbackProxy.getInstance().getAccountErrorCode(appContext, t);
        }

        // Reached after every failure, including exceptions whose code comes from
        // AccountCallbackProxy.
        Message msg = handler.obtainMessage(1002);
        msg.arg1 = error;
        msg.arg2 = requestCode;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Missing keys fall back to JSON defaults (empty string, zero or false), except
     * can_be_found_by_phone, which defaults to 1.
     */
    public static UserInfo2 parseUserInfo(JSONObject data) throws Exception {
        UserInfo2 info = new UserInfo2();
        info.name = data.optString("name");
        info.gender = data.optInt("gender");
        info.screenName = data.optString("screen_name");
        info.verifiedContent = data.optString("verified_content");
        info.description = data.optString("description");
        info.isGenerated = data.optBoolean("is_generated");
        info.avatarUrl = data.optString("avatar_url");

        info.userId = data.optLong("user_id", 0L);
        info.sessionKey = data.optString("session_key", "");
        info.isVerified = data.optBoolean("user_verified");
        // new_user and is_recommend_allowed are integers, and any non-zero value counts as true.
        info.isNewUser = data.optInt("new_user") != 0;

        info.isRecommendAllowed = data.optInt("is_recommend_allowed") != 0;
        info.recommendHintMessage = data.optString("recommend_hint_message");
        info.userDecoration = data.optString("user_decoration");

        // Writes into the shared AccountPlatform.mobile object on every call, and adds it to the
        // map only when the mobile value is non-empty.
        AccountPlatform.mobile.accessToken = data.optString("mobile");
        if (!TextUtils.isEmpty(AccountPlatform.mobile.accessToken)) {
            info.platforms.put(AccountPlatform.mobile.platformKey, AccountPlatform.mobile);
        }

        // connects is required: getJSONArray throws when it is missing, and getString throws for
        // an entry without a platform key.
        JSONArray connects = data.getJSONArray("connects");
        int length = connects.length();
        long now = System.currentTimeMillis();
        // Entries with an empty platform name are skipped, and a later entry with the same name
        // replaces an earlier one in the map.
        for (int i = 0; i < length; ++i) {
            JSONObject connect = connects.getJSONObject(i);
            String thirdPartyName = connect.getString("platform");
            if (!StringUtils.isEmpty(thirdPartyName)) {
                AccountPlatform platform = new AccountPlatform(thirdPartyName, 0, 0);
                platform.accessToken = connect.optString("platform_screen_name");
                platform.openId = connect.optString("profile_image_url");
                platform.displayName = connect.optString("platform_uid");
                long tempTime = connect.optLong("expires_in");
                // expires_in is treated as seconds, so createTime becomes now plus that many
                // milliseconds; for example, 3600 gives now + 3,600,000. A value of zero or less
                // leaves createTime untouched, while updateTime receives the raw value in both
                // cases.
                if (tempTime > 0) {
                    platform.createTime = now + tempTime * 1000;
                }
                platform.updateTime = tempTime;
                info.platforms.put(thirdPartyName, platform);
            }
        }

        // The media object is optional; without it, the media fields keep their defaults.
        JSONObject mediaInfo = data.optJSONObject("media");
        if (mediaInfo != null) {
            info.mediaAvatarUrl = mediaInfo.optString("avatar_url");
            info.mediaAccountId = mediaInfo.optLong("id");
            info.mediaName = mediaInfo.optString("name");
            info.displayOcrEntrance = mediaInfo.optInt("display_app_ocr_entrance", 0);
        }

        info.followingsCount = data.optInt("followings_count");
        info.followersCount = data.optInt("followers_count");
        info.recentVisitCount = data.optInt("visit_count_recent");
        info.mediaId = data.optLong("media_id");
        info.bgImageUrl = data.optString("bg_img_url");
        // Because the default is 1, the flag is true unless the server sends zero or less.
        info.canBeFoundByPhone = data.optInt("can_be_found_by_phone", 1) > 0;
        return info;
    }
}
