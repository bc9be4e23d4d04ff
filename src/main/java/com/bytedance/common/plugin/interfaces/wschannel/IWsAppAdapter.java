package com.bytedance.common.plugin.interfaces.wschannel;

import android.content.Context;

import java.util.Map;

/**
 * An app's side of the push channel: it registers, updates its parameters and reports its state.
 */
public interface IWsAppAdapter {
    void registerWsApp(Context context, Map<String, String> wsParams);

    void unRegisterWsApp(Context context);

    void onWsAppParametersChange(Context context, Map<String, String> params);

    void onActivityResume(Context context);

    void onActivityPause(Context context);

    void onPluginDownload(Context context);
}
