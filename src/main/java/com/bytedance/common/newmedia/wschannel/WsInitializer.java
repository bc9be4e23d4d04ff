package com.bytedance.common.newmedia.wschannel;

import android.content.Context;

import com.ss.android.common.app.AbsApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers the app with the push channel once its plugin is installed, with the channel's common
 * parameters (app key, product id, sdk version, platform) as strings.
 */
public class WsInitializer {

    public static void init() {
        Context context = AbsApplication.getInst();
        if (context == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, Object> entry : WsGlobalState.getCommonParams().entrySet()) {
            params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        WsAppManager.getInstance().registerWsApp(context, params);
    }
}
