// Stand-in for the maker's APM SDK: how the monitor buffers and batches its records.
package com.bytedance.apm.config;

public class ApmInitConfig {
    private final int mBufferSize;
    private final int mBatchCount;
    private final long mReportInterval;
    private final boolean mReportEnabled;
    private final long mReportDelay;

    private ApmInitConfig(Builder builder) {
        mBufferSize = builder.mBufferSize;
        mBatchCount = builder.mBatchCount;
        mReportInterval = builder.mReportInterval;
        mReportEnabled = builder.mReportEnabled;
        mReportDelay = builder.mReportDelay;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int mBufferSize;
        private int mBatchCount = 1;
        private long mReportInterval;
        private boolean mReportEnabled;
        private long mReportDelay;

        public Builder setBufferSize(int bufferSize) {
            mBufferSize = bufferSize;
            return this;
        }

        public Builder setBatchCount(int batchCount) {
            mBatchCount = batchCount;
            return this;
        }

        public Builder setReportInterval(long reportInterval) {
            mReportInterval = reportInterval;
            return this;
        }

        public Builder setReportEnabled(boolean reportEnabled) {
            mReportEnabled = reportEnabled;
            return this;
        }

        public Builder setReportDelay(long reportDelay) {
            mReportDelay = reportDelay;
            return this;
        }

        public ApmInitConfig build() {
            return new ApmInitConfig(this);
        }
    }
}
