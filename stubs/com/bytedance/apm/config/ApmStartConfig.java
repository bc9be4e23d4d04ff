// Stand-in for the maker's APM SDK: what the monitor records once started, and the header it sends.
package com.bytedance.apm.config;

import com.bytedance.apm.core.IDynamicParams;

import org.json.JSONObject;

public class ApmStartConfig {
    private boolean mDebugMode;
    private JSONObject mHeader = new JSONObject();
    private boolean mNetSummary;
    private boolean mNetTiming;
    private boolean mNetMonitor;
    private IDynamicParams mDynamicParams;

    private ApmStartConfig() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public JSONObject getHeader() {
        return mHeader;
    }

    public IDynamicParams getDynamicParams() {
        return mDynamicParams;
    }

    public static class Builder {
        private final ApmStartConfig mConfig = new ApmStartConfig();

        public Builder setDebugMode(boolean debugMode) {
            mConfig.mDebugMode = debugMode;
            return this;
        }

        public Builder setHeader(JSONObject header) {
            mConfig.mHeader = header != null ? header : new JSONObject();
            return this;
        }

        public Builder enableNetSummary(boolean enable) {
            mConfig.mNetSummary = enable;
            return this;
        }

        public Builder enableNetTiming(boolean enable) {
            mConfig.mNetTiming = enable;
            return this;
        }

        public Builder enableNetMonitor(boolean enable) {
            mConfig.mNetMonitor = enable;
            return this;
        }

        public Builder setDynamicParams(IDynamicParams dynamicParams) {
            mConfig.mDynamicParams = dynamicParams;
            return this;
        }

        public ApmStartConfig build() {
            return mConfig;
        }
    }
}
