/*
 * Background task that downloads settings text from a given URL with a GET and reports the outcome
 * to a Handler: what 106 with the response string as obj on success, what 107 with arg1 12 when no
 * network is available, and what 107 with arg1 17 for an empty URL, an empty response or any
 * thrown error.
 */
package com.ss.android.newmedia.settings;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.NetworkUtils;

public class SettingsFetchThread extends AbsApiThread {
    private final Context context;
    private final Handler handler;
    private final String url;

    public SettingsFetchThread(Context context, Handler handler, String url) {
        this.context = context;
        this.handler = handler;
        this.url = url;
    }

    /**
     * arg1 and obj are set only when non-zero or non-null, so the success message leaves arg1 at
     * the value obtainMessage gave it.
     */
    private void postResult(int what, int arg, Object obj) {
        Message msg = this.handler.obtainMessage(what);
        if (arg != 0) {
            msg.arg1 = arg;
        }
        if (obj != null) {
            msg.obj = obj;
        }
        this.handler.sendMessage(msg);
    }

    @Override
    public void run() {
        if (StringUtils.isEmpty(this.url)) {
            postResult(107, 17, null);
            return;
        }
        try {
            if (!NetworkUtils.isNetworkAvailable(this.context)) {
                postResult(107, 12, null);
                return;
            }
            String response = NetworkUtils.executeGet(-1, "" + this.url);
            if (StringUtils.isEmpty(response)) {
                postResult(107, 17, null);
                return;
            }
            postResult(106, 0, response);
        } catch (Throwable th) {
            postResult(107, 17, null);
        }
    }
}
