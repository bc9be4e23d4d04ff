// Stand-in for the maker's bridge SDK: one bridge method of a module: its name, SYNC or ASYNC, the params it requires and the Java method behind it.
package com.bytedance.sdk.bridge;

import java.lang.reflect.Method;

public class BridgeMethodInfo {
    private final Method mMethod;
    private final String mBridgeMethodName;
    private final String mSyncType;
    private final String[] mParamInfos;

    public BridgeMethodInfo(Method method, String bridgeMethodName, String syncType, String[] paramInfos) {
        mMethod = method;
        mBridgeMethodName = bridgeMethodName;
        mSyncType = syncType;
        mParamInfos = paramInfos != null ? paramInfos : new String[0];
    }

    public Method getMethod() {
        return mMethod;
    }

    public String getBridgeMethodName() {
        return mBridgeMethodName;
    }

    public String getSyncType() {
        return mSyncType;
    }

    /**
     * The keys the call's params must have.
     */
    public String[] getParamInfos() {
        return mParamInfos;
    }
}
