/*
 * Builds JSON parameter objects for account and login analytics events and sends them through
 * AppLogNewUtils.onEventV3. Public methods compose small private put helpers. Each helper creates
 * an object if given null, adds one key and returns the same object, so the calls nest from the
 * innermost object outward. Some events start from caller-supplied JSON text read by parseJson,
 * which yields null for empty or malformed input, and the first helper then starts a fresh object.
 * JSON errors are caught here rather than thrown to the caller.
 */
package com.ss.android.account;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountEventLogger {

    /**
     * authUname is read as JSON text, not a plain name: "{\"a\":1}" with origin "x" sends
     * {"a":1,"origin":"x"}, while an empty or malformed string sends just {"origin":"x"}.
     */
    public static void logEventWithAuthOrigin(String tag, String authUname, String origin) {
        AppLogNewUtils.onEventV3(tag, putOrigin(parseJson(authUname), origin));
    }

	/**
	 * Keys are added in the order auth, position, origin on top of the parsed params, so any of
	 * those keys already present in params is overwritten.
	 */
	public static void logAuthLoginClick(String params, String auth, String position, String origin) {
        AppLogNewUtils.onEventV3("auth_login_click", putOrigin(putPosition(putAuth(parseJson(params),
                auth), position), origin));
    }

    public static void logAuthLoginClickMore() {
        // Sends the event with no parameter object at all.
        AppLogNewUtils.onEventV3("auth_login_click_more", null);
    }

    public static void logAuthLoginSucceed(String authUname, String position) {
        AppLogNewUtils.onEventV3("auth_login_succeed", putPosition(putAuth(new JSONObject(), authUname), position));
    }

    public static void logAuthLoginFail(String authUname, String position) {
        AppLogNewUtils.onEventV3("auth_login_fail", putPosition(putAuth(new JSONObject(), authUname), position));
    }

	/**
	 * The error string goes under "status"; with a null error, org.json's put removes the key
	 * rather than storing null, so only action and succeed are sent.
	 */
	public static void logSendVerification(int sendSuccess, String error) {
        AppLogNewUtils.onEventV3("mobile_login", putStatus(putSucceed(putAction(new JSONObject(), "send_verification"),
                sendSuccess), error));
    }

    public static void logConfirmUsername(int hasUsername) {
        AppLogNewUtils.onEventV3("mobile_login", putSucceed(putAction(new JSONObject(), "confirm_username"), hasUsername));
    }

    public static void logClickConfirm(int isSuccess) {
        AppLogNewUtils.onEventV3("mobile_login", putSucceed(putAction(new JSONObject(), "click_confirm"), isSuccess));
    }

    /**
     * The account string is logged under the key "type".
     */
    public static void logMobileLoginChange(String account) {
        AppLogNewUtils.onEventV3("mobile_login_change", putType(new JSONObject(), account));
    }

    public static void logPasswordRetrieve(String type) {
        AppLogNewUtils.onEventV3("mobile_login", putStep(putAction(new JSONObject(), "password_retrieve"), type));
    }

    /**
     * Pattern shared by every put helper: null input becomes a new object, the key is set in
     * place, and the same object is returned so calls can be chained.
     */
    private static JSONObject putAction(JSONObject obj, String action) {
        if (obj == null) {
            obj = new JSONObject();
        }
        try {
            obj.put("action", action);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    private static JSONObject putOrigin(JSONObject obj, String origin) {
        if (obj == null) {
            obj = new JSONObject();
        }

        try {
            obj.put("origin", origin);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }

        return obj;
    }

    private static JSONObject putAuth(JSONObject obj, String auth) {
        if (obj == null) {
            obj = new JSONObject();
        }

        try {
            obj.put("auth", auth);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }

        return obj;
    }

    private static JSONObject putPosition(JSONObject obj, String position) {
        if (obj == null) {
            obj = new JSONObject();
        }

        try {
            obj.put("position", position);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }

        return obj;
    }

    private static JSONObject putSucceed(JSONObject obj, int isSuccess) {
        if (obj == null) {
            obj = new JSONObject();
        }

        try {
            obj.put("succeed", isSuccess);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }

        return obj;
    }

    private static JSONObject putStatus(JSONObject obj, String error) {
        if (obj == null) {
            obj = new JSONObject();
        }

        try {
            obj.put("status", error);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }

        return obj;
    }

    private static JSONObject putType(JSONObject obj, String type) {
        if (obj == null) {
            obj = new JSONObject();
        }

        try {
            obj.put("type", type);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }

        return obj;
    }

    private static JSONObject putStep(JSONObject obj, String step) {
        if (obj == null) {
            obj = new JSONObject();
        }

        try {
            obj.put("step", step);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }

        return obj;
    }

    /**
     * Returns null for null or empty text and for text that is not a JSON object; unlike the put
     * helpers, the parse error is printed whatever Logger.debug() says.
     */
    private static JSONObject parseJson(String jsonStr) {
        if (StringUtils.isEmpty(jsonStr)) {
            return null;
        }

        JSONObject obj = null;
        try {
            obj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }
}
