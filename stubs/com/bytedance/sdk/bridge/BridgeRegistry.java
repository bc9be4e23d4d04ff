// Stand-in for the maker's bridge SDK: the shared bridge tables, param checks and the call of a bridge method.
package com.bytedance.sdk.bridge;

import com.bytedance.sdk.bridge.model.BridgeInfo;
import com.bytedance.sdk.bridge.model.BridgeResult;
import com.bytedance.sdk.bridge.model.IBridgeContext;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BridgeRegistry {
    /**
     * Bridge name -> module class, filled from the generated indexes.
     */
    public static final Map<String, Class<?>> moduleClassMap = new ConcurrentHashMap<>();
    private static final Map<String, BridgeInfo> sGlobalBridges = new ConcurrentHashMap<>();

    /**
     * Null when every required key is present; otherwise the error to answer with.
     */
    public static JSONObject checkParams(JSONObject params, String[] paramInfos) {
        if (paramInfos == null) {
            return null;
        }
        for (String key : paramInfos) {
            if (params == null || !params.has(key)) {
                JSONObject error = new JSONObject();
                try {
                    error.put("error_msg", "missing param " + key);
                } catch (Exception ignored) {
                }
                return error;
            }
        }
        return null;
    }

    /**
     * The method's result; null for an ASYNC method (it answers through the context) or when the
     * call fails.
     */
    public static BridgeResult invokeBridge(BridgeInfo bridgeInfo, JSONObject params, IBridgeContext context) {
        try {
            Object result = bridgeInfo.getBirdgeMethodinfo().getMethod()
                    .invoke(bridgeInfo.getBridgeModule(), context, params);
            return result instanceof BridgeResult ? (BridgeResult) result : null;
        } catch (Throwable e) {
            BridgeLogger.warn("BridgeRegistry", "invoke " + bridgeInfo.getBirdgeMethodinfo().getBridgeMethodName()
                    + " failed: " + e);
            return null;
        }
    }

    /**
     * The global bridge of that name; page is the caller's page, unused for global bridges.
     */
    public static BridgeInfo getBridgeInfo(String bridgeName, Object page) {
        BridgeInfo info = bridgeName != null ? sGlobalBridges.get(bridgeName) : null;
        return info != null && info.isActive() ? info : null;
    }
}
