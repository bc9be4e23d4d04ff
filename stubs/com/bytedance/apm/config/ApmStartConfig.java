// Stand-in for the maker's APM SDK: what the monitor records once started, and the header it sends.
package com.bytedance.apm.config;

import com.bytedance.apm.core.IDynamicParams;

import org.json.JSONObject;

public class ApmStartConfig {
    private final boolean mDebugMode;
    private final JSONObject mHeader;
    private final boolean mNetSummary;
    private final boolean mNetTiming;
    private final boolean mNetMonitor;
    private final IDynamicParams mDynamicParams;

    private ApmStartConfig(Builder builder) {
        mDebugMode = builder.mDebugMode;
        mHeader = builder.mHeader;
        mNetSummary = builder.mNetSummary;
        mNetTiming = builder.mNetTiming;
        mNetMonitor = builder.mNetMonitor;
        mDynamicParams = builder.mDynamicParams;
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
        private boolean mDebugMode;
        private JSONObject mHeader = new JSONObject();
        private boolean mNetSummary;
        private boolean mNetTiming;
        private boolean mNetMonitor;
        private IDynamicParams mDynamicParams;

        public Builder setDebugMode(boolean debugMode) {
            mDebugMode = debugMode;
            return this;
        }

        public Builder setHeader(JSONObject header) {
            mHeader = header != null ? header : new JSONObject();
            return this;
        }

        public Builder enableNetSummary(boolean enable) {
            mNetSummary = enable;
            return this;
        }

        public Builder enableNetTiming(boolean enable) {
            mNetTiming = enable;
            return this;
        }

        public Builder enableNetMonitor(boolean enable) {
            mNetMonitor = enable;
            return this;
        }

        public Builder setDynamicParams(IDynamicParams dynamicParams) {
            mDynamicParams = dynamicParams;
            return this;
        }

        public ApmStartConfig build() {
            return new ApmStartConfig(this);
        }
    }
}
