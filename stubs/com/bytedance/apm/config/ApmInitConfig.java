// Stand-in for the maker's APM SDK: how the monitor buffers and batches its records.
package com.bytedance.apm.config;

public class ApmInitConfig {
    private int mBufferSize;
    private int mBatchCount = 1;
    private long mReportInterval;
    private boolean mReportEnabled;
    private long mReportDelay;

    private ApmInitConfig() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ApmInitConfig mConfig = new ApmInitConfig();

        public Builder setBufferSize(int bufferSize) {
            mConfig.mBufferSize = bufferSize;
            return this;
        }

        public Builder setBatchCount(int batchCount) {
            mConfig.mBatchCount = batchCount;
            return this;
        }

        public Builder setReportInterval(long reportInterval) {
            mConfig.mReportInterval = reportInterval;
            return this;
        }

        public Builder setReportEnabled(boolean reportEnabled) {
            mConfig.mReportEnabled = reportEnabled;
            return this;
        }

        public Builder setReportDelay(long reportDelay) {
            mConfig.mReportDelay = reportDelay;
            return this;
        }

        public ApmInitConfig build() {
            return mConfig;
        }
    }
}
