/*
 * Background task that posts a settings payload as the form field data to the collect_settings
 * endpoint and reports back through an optional Handler. Success needs a non-empty response that
 * isApiSuccess accepts; it then records the result in MediaAppData and sends what 10005 carrying
 * the payload. Failures send what 10006 with arg1 18 for an empty payload, 12 when a context is
 * given and the network is down, 17 for a rejected response, or the code from
 * NetUtils.checkApiException after an exception. A null context skips the network check.
 */
package com.ss.android.newmedia.settings;

import android.content.Context;
import android.os.Handler;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.NetUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.message.BasicNameValuePair;
import com.ss.android.newmedia.MediaAppData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SettingsUploadThread extends AbsApiThread {
    final Context context;
    final Handler handler;
    final String payload;
    /**
     * When true, one extra attempt is allowed.
     */
    final boolean retryOnFailure;

    public SettingsUploadThread(Context context, Handler handler, String payload, boolean retryOnFailure) {
        this.context = context;
        this.handler = handler;
        this.payload = payload;
        this.retryOnFailure = retryOnFailure;
    }

    @Override
    public void run() {
        if (StringUtils.isEmpty(this.payload)) {
            if (this.handler != null) {
                this.handler.sendMessage(this.handler.obtainMessage(10006, 18, 0));
            }
        } else if (this.context == null || NetworkUtils.isNetworkAvailable(this.context)) {
            int errorCode = 18;
            // Attempt count is i + 1, two with retry and one without; with retry on, a first post
            // that throws followed by a rejected reply ends with errorCode 17.
            int i = retryOnFailure ? 1 : 0;
            // Only an exception leads to another attempt
            for (int k = 0; k < i + 1; k++) {
                try {
                    List<BasicNameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("data", this.payload));
                    String response = NetworkUtils.executePost(8192, "https://ib.api-host.example/service/1/collect_settings/", params);
                    if (!StringUtils.isEmpty(response) && isApiSuccess(new JSONObject(response))) {
                        MediaAppData.getInstance().saveUserSettingsResult(true);
                        if (this.handler != null) {
                            this.handler.sendMessage(this.handler.obtainMessage(10005, this.payload));
                            return;
                        }
                        return;
                    }
                    // An empty or rejected reply replaces any code left by an earlier exception
                    // and ends the attempts.
                    errorCode = 17;
                    break;
                } catch (Throwable e) {
                    // If every attempt throws, the code from the last exception is the one
                    // reported.
                    errorCode = NetUtils.checkApiException(this.context, e);
                }
            }
            if (this.handler != null) {
                this.handler.sendMessage(this.handler.obtainMessage(10006, errorCode, 0));
            }
        } else if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(10006, 12, 0));
        }
    }
}
