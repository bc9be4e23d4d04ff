/*
 * Lazy proxy in front of the websocket app adapter. The first call to any forwarding method loads
 * the implementation class by reflection, and every later call reuses that result. Callers get the
 * shared instance from getInstance. If loading fails, every forwarding method silently does
 * nothing.
 */
package com.bytedance.common.newmedia.wschannel;

import android.content.Context;

import com.bytedance.common.newmedia.wschannel.model.WsChannelMsg;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;

import java.util.Map;

/**
 * WsApp的Proxy类，所有业务方需要使用WsApp相关功能请使用这个类，而不是直接使用实现类<br/>
 */
public class WsAppManager implements WsAppAdapter {
    /**
     * Created on the first getInstance call and never cleared afterwards.
     */
    private static WsAppManager sInstance;

    /**
     * Guards loadAdapter so the reflective load is attempted at most once per instance.
     */
    private boolean mAdapterLoaded = false;
    /**
     * Stays null if the class is absent, cannot be instantiated, or is not a WsAppAdapter, so each
     * caller must null-check it.
     */
    private WsAppAdapter mAdapter = null;

    private WsAppManager() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two separate instances.
     */
    public static synchronized WsAppManager getInstance() {
        if (sInstance == null) {
            sInstance = new WsAppManager();
        }
        return sInstance;
    }

    // 只尝试加载一次实现类
    private synchronized void loadAdapter() {
        if (mAdapterLoaded) {
            return;
        }
        // Set before the attempt, so an exception below still counts as the single try and the
        // class is never looked up again.
        mAdapterLoaded = true;
        String className = "com.bytedance.common.wschannel.a";
        if (StringUtils.isEmpty(className)) {
            return;
        }
        // Class.forName followed by newInstance needs an accessible no-argument constructor. Any
        // failure, including a missing class, is caught and logged instead of propagating.
        try {
            Class<?> clazz = Class.forName(className);
            Object obj = clazz.newInstance();
            // An object of the wrong type is dropped, which leaves mAdapter null.
            if (obj instanceof WsAppAdapter) {
                mAdapter = (WsAppAdapter) obj;
            }
        } catch (Throwable e) {
            Logger.w("WsAppManager", "load WsAppAdapter exception: " + e);
        }
    }

    /**
     * Every override follows the same pattern: make sure the load attempt has happened, then
     * forward only if an adapter exists.
     */
    @Override
    public void registerWsApp(Context context, Map<String, String> wsParams) {
        loadAdapter();
        if (mAdapter != null) {
            mAdapter.registerWsApp(context, wsParams);
        }
    }

    @Override
    public void unRegisterWsApp(Context context) {
        loadAdapter();
        if (mAdapter != null) {
            mAdapter.unRegisterWsApp(context);
        }
    }

    @Override
    public void onWsAppParametersChange(Context context, Map<String, String> params) {
        loadAdapter();
        if (mAdapter != null) {
            mAdapter.onWsAppParametersChange(context, params);
        }
    }

    @Override
    public void onActivityResume(Context context) {
        loadAdapter();
        if (mAdapter != null) {
            mAdapter.onActivityResume(context);
        }
    }

    @Override
    public void onActivityPause(Context context) {
        loadAdapter();
        if (mAdapter != null) {
            mAdapter.onActivityPause(context);
        }
    }

    @Override
    public void onPluginDownload(Context context) {
        loadAdapter();
        if (mAdapter != null) {
            mAdapter.onPluginDownload(context);
        }
    }

    @Override
    public void sendPayload(Context context, WsChannelMsg msg) {
        loadAdapter();
        if (mAdapter != null) {
            mAdapter.sendPayload(context, msg);
        }
    }

}
