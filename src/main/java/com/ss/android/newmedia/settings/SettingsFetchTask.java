/*
 * Runs as an API thread that requests the settings endpoint, adding default=1 when built with
 * isDefault, and unpacks the response's data object into a SettingsFetchResult. Each run posts one
 * message. MSG_FETCH_DONE carries the result on success. MSG_FETCH_FAILED, with no object, is sent
 * when the network is down, the body is empty, the call is not a success, or anything throws.
 */
package com.ss.android.newmedia.settings;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.CommonConstants;
import com.ss.android.common.util.NetworkUtils;

import org.json.JSONObject;

/**
 * Fetches the app and user settings from the server and hands the result to the handler: 10008
 * with a SettingsFetchResult, or 10009 when the fetch failed.
 */
public class SettingsFetchTask extends AbsApiThread {
    private static final String SETTINGS_URL = CommonConstants.i("/service/settings/v2/");
    private static final int MSG_FETCH_DONE = 10008;
    private static final int MSG_FETCH_FAILED = 10009;

    private final Context context;
    private final Handler handler;
    private final boolean isDefault;

    /**
     * Plain holder handed to the handler as the message object; isDefault echoes the request so
     * the receiver knows which kind of fetch answered.
     */
    public static class SettingsFetchResult {
        public boolean isDefault;
        public JSONObject appSettings;
        public JSONObject userSettings;
    }

    public SettingsFetchTask(Context context, Handler handler, boolean isDefault) {
        super("SettingsFetchTask");
        this.context = context;
        this.handler = handler;
        this.isDefault = isDefault;
    }

    @Override
    public void run() {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                String url = SETTINGS_URL + (isDefault ? "?default=1" : "");
                String response = NetworkUtils.executeGet(-1, url);
                // An empty body goes straight to the failure message instead of to the JSON
                // parser.
                if (!StringUtils.isEmpty(response)) {
                    JSONObject json = new JSONObject(response);
                    if (isApiSuccess(json)) {
                        JSONObject data = json.optJSONObject("data");
                        SettingsFetchResult result = new SettingsFetchResult();
                        result.isDefault = isDefault;
                        // A success without data still produces a result, with both settings
                        // objects left null; the user settings come from the data's default key.
                        if (data != null) {
                            result.appSettings = data.optJSONObject("app");
                            result.userSettings = data.optJSONObject("default");
                        }
                        handler.sendMessage(handler.obtainMessage(MSG_FETCH_DONE, result));
                        return;
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        handler.sendMessage(handler.obtainMessage(MSG_FETCH_FAILED));
    }
}
