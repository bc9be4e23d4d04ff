/*
 * Keeps a single host-side instance that forwards push channel calls to a plugin object created by
 * reflection from a fixed class name. inst creates the instance lazily and tries to load the
 * plugin on every call until one is set, so callers should obtain the proxy through inst. Each
 * method hands BaseProxy the parameter types it declares together with its arguments: mopAction
 * for calls with no result and mopFuncSingle for those that return one.
 */
package com.bytedance.common.plugin.faces;

import android.content.Context;

import com.bytedance.common.plugin.baseface.BasePlugin;
import com.bytedance.common.plugin.baseface.BaseProxy;
import com.bytedance.common.plugin.interfaces.wschannel.IMessageHandler;
import com.bytedance.common.plugin.interfaces.wschannel.IWsPushManager;
import com.bytedance.common.plugin.mop.MopAgent;
import com.bytedance.common.plugin.mop.TargetType;
import com.bytedance.common.wschannel.app.IWsApp;

import java.util.List;
import java.util.Map;

/**
 * The host's handle on the push channel plugin. Each call goes to the plugin's method of the
 * same name; while no plugin is loaded the calls do nothing and report not connected.
 */
public class WsChannelProxy extends BaseProxy implements IWsPushManager {
    private static final String PLUGIN_CLASS = "com.bytedance.common.plugin.wschannel.WsChannelPlugin";
    private static WsChannelProxy sInstance;

    /**
     * Synchronized so that concurrent first calls create only one instance; a plugin load that
     * failed is tried again on the next call.
     */
    public static synchronized WsChannelProxy inst() {
        if (sInstance == null) {
            sInstance = new WsChannelProxy();
        }
        if (sInstance.getPlugin() == null) {
            sInstance.loadPlugin();
        }
        return sInstance;
    }

    private void loadPlugin() {
        try {
            // Any failure to find or instantiate the class is swallowed. An object that is not a
            // BasePlugin is never set, so the proxy stays without a plugin until a later inst call
            // loads one.
            Object plugin = Class.forName(PLUGIN_CLASS).newInstance();
            if (plugin instanceof BasePlugin) {
                setPlugin((BasePlugin) plugin);
            }
        } catch (Throwable ignored) {
        }
    }

    @MopAgent(targetType = TargetType.Plugin)
    @Override
    public void init(Context context, IMessageHandler handler) {
        mopAction(new Class<?>[]{Context.class, IMessageHandler.class}, context, handler);
    }

    @MopAgent(targetType = TargetType.Plugin)
    @Override
    public void openConnection(Map<String, Object> commonParams, IWsApp app, List<String> urls) {
        mopAction(new Class<?>[]{Map.class, IWsApp.class, List.class}, commonParams, app, urls);
    }

    @MopAgent(targetType = TargetType.Plugin)
    @Override
    public void openConnection(IWsApp app, List<String> urls) {
        mopAction(new Class<?>[]{IWsApp.class, List.class}, app, urls);
    }

    @MopAgent(targetType = TargetType.Plugin)
    @Override
    public void onParameterChange(Map<String, Object> commonParams, IWsApp app, List<String> urls) {
        mopAction(new Class<?>[]{Map.class, IWsApp.class, List.class}, commonParams, app, urls);
    }

    @MopAgent(targetType = TargetType.Plugin)
    @Override
    public void onParameterChange(IWsApp app, List<String> urls) {
        mopAction(new Class<?>[]{IWsApp.class, List.class}, app, urls);
    }

    @MopAgent(targetType = TargetType.Plugin)
    @Override
    public void onAppStateChanged(int appState) {
        // int.class is passed rather than Integer.class because the declared parameter is a
        // primitive int; the value itself travels boxed through the varargs call.
        mopAction(new Class<?>[]{int.class}, appState);
    }

    @MopAgent(targetType = TargetType.Plugin)
    @Override
    public void onNetworkStateChanged(int networkState) {
        mopAction(new Class<?>[]{int.class}, networkState);
    }

    @MopAgent(targetType = TargetType.Plugin)
    @Override
    public boolean sendMessage(byte[] data) {
        Object result = mopFuncSingle(new Class<?>[]{byte[].class}, (Object) data);
        // Any result other than a Boolean true, null included, is reported as false.
        return result instanceof Boolean && (Boolean) result;
    }

    @MopAgent(targetType = TargetType.Plugin)
    @Override
    public boolean isConnected() {
        Object result = mopFuncSingle(new Class<?>[0]);
        // The empty type array matches the method's lack of parameters; as with sendMessage, only
        // a Boolean true counts as connected.
        return result instanceof Boolean && (Boolean) result;
    }

    @MopAgent(targetType = TargetType.Plugin)
    @Override
    public void stopConnection() {
        mopAction(new Class<?>[0]);
    }

    @MopAgent(targetType = TargetType.Plugin)
    @Override
    public void destroy() {
        mopAction(new Class<?>[0]);
    }
}
