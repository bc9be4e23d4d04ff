package com.bytedance.common.plugin.interfaces.wschannel;

import android.content.Context;

import com.bytedance.common.wschannel.app.IWsApp;

import java.util.List;
import java.util.Map;

/**
 * The connection to the frontier servers, as the push channel plugin provides it.
 */
public interface IWsPushManager {
    void init(Context context, IMessageHandler handler);

    /**
     * Connects for the app to the first of the urls that answers; commonParams (app_key, f_pid,
     * sdk_version, platform) go into the query.
     */
    void openConnection(Map<String, Object> commonParams, IWsApp app, List<String> urls);

    void openConnection(IWsApp app, List<String> urls);

    void onParameterChange(Map<String, Object> commonParams, IWsApp app, List<String> urls);

    void onParameterChange(IWsApp app, List<String> urls);

    void onAppStateChanged(int appState);

    void onNetworkStateChanged(int networkState);

    /**
     * False when not connected or the write fails.
     */
    boolean sendMessage(byte[] data);

    boolean isConnected();

    void stopConnection();

    void destroy();
}
