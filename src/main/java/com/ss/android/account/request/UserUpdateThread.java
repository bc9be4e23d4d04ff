/*
 * Sends one profile change, which is a name, a description or a gender, to the server on a worker
 * thread and reports the outcome to the given handler. updateType selects the field, the URL and
 * the pair of message codes. A success message carries the value the server echoes back, and a
 * failure message carries an error code in arg1 and the server's tip text in obj. An unknown
 * updateType is logged, and nothing is sent to the handler.
 */
package com.ss.android.account.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.account.AccountCallbackProxy;
import com.ss.android.account.SpipeData;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserUpdateThread extends AbsApiThread {
    final Handler handler;
    final Context appContext;
    final String value;
    final int gender;
    /**
     * 1 is name, 2 is description and 3 is gender; gender is used only for type 3, and value only
     * for types 1 and 2.
     */
    final int updateType;
    public UserUpdateThread(Context context, Handler handler, String value, int gender, int updateType) {
        this.handler = handler;
        this.value = value;
        this.gender = gender;
        this.updateType = updateType;
        this.appContext = context.getApplicationContext();
    }

    @Override
    public void run() {
        int error = 18;
        String tip = "";
        // Starts as the type-1 failure code, and each handled type sets its own code before any
        // request is made.
        int updateErrorMsg = 1008;
        try {
            int updateSuccessMsg;
            String url = SpipeData.USER_UPDATE_URL;
            ArrayList<com.ss.android.http.legacy.a.e> headers = new ArrayList<com.ss.android.http.legacy.a.e>();
            // Type 3 posts to MODIFY_GENDER_URL, and the other two types use USER_UPDATE_URL.
            switch (updateType) {
                case 1:
                    headers.add(new com.ss.android.http.legacy.a.e("name", value));
                    updateSuccessMsg = 1007;
                    updateErrorMsg = 1008;
                    break;
                case 2:
                    headers.add(new com.ss.android.http.legacy.a.e("description", value));
                    updateSuccessMsg = 1021;
                    updateErrorMsg = 1022;
                    break;
                case 3:
                    headers.add(new com.ss.android.http.legacy.a.e("gender", String.valueOf(gender)));
                    url = SpipeData.MODIFY_GENDER_URL;
                    updateSuccessMsg = 1036;
                    updateErrorMsg = 1037;
                    break;
                default:
                    Logger.e("UserUpdateThread", "unknown update type " + updateType);
                    return;
            }
            String response = NetworkUtils.executePost(4096, url, headers);

            // Without a handler the thread returns without reporting anything; the failure path
            // below has the same check.
            if (handler == null) {
                return;
            }

            if (response == null || response.length() == 0) {
                error = 18;
            } else {
                JSONObject data = new JSONObject(response);
                String message = data.getString("message");

                // An error response gives 105 for session_expired, 106 for name_existed and 18
                // otherwise, and its tip text becomes the obj of the failure message.
                if ("error".equals(message)) {
                    error = 18;
                    data = data.getJSONObject("data");
                    String name = data.optString("name");
                    tip = data.optString("tip");
                    if ("session_expired".equals(name)) {
                        error = 105;
                    } else {
                        if ("name_existed".equals(name)) {
                            error = 106;
                        }
                        Logger.d("snssdk", "user_update error: " + response);
                    }
                } else if ("success".equals(message)) {
                    // getString throws when the echoed field is missing, and the catch then leads
                    // to the failure path.
                    data = data.getJSONObject("data");
                    String readUpdateValue = null;
                    if (updateType == 1) {
                        readUpdateValue = data.getString("name");
                    } else if (updateType == 2) {
                        readUpdateValue = data.getString("description");
                    }

                    // Type 3 always succeeds here and sends a null obj. Types 1 and 2 need a
                    // non-empty echoed value; without one they fall through to the failure message
                    // with code 18 and an empty tip.
                    if (updateType == 3 || !StringUtils.isEmpty(readUpdateValue)) {
                        Message msg = handler.obtainMessage(updateSuccessMsg);
                        msg.obj = readUpdateValue;
                        handler.sendMessage(msg);
                        return;
                    }
                    Logger.d("snssdk", "user_update get empty name: " + response);
                } else {
                    Logger.d("snssdk", "user_update unknown status: " + response);
                    error = 18;
                }
            }
        } catch (Throwable t) {
            // Any thrown error, including a missing message key, takes its code from
            // AccountCallbackProxy, and tip keeps whatever was read before the throw.
            error = AccountCallbackProxy.getInstance().getAccountErrorCode(appContext, t);
        }

        if (handler == null) {
            return;
        }

        Message msg = handler.obtainMessage(updateErrorMsg);
        msg.arg1 = error;
        msg.obj = tip;

        handler.sendMessage(msg);
    }
}
