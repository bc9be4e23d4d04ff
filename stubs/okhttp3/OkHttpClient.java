// Stand-in for OkHttp: the client with its timeouts.
package okhttp3;

import java.util.concurrent.TimeUnit;

public class OkHttpClient {
    final long mConnectTimeoutMillis;
    final long mReadTimeoutMillis;
    final long mWriteTimeoutMillis;

    public OkHttpClient() {
        this(new Builder());
    }

    private OkHttpClient(Builder builder) {
        mConnectTimeoutMillis = builder.mConnectTimeoutMillis;
        mReadTimeoutMillis = builder.mReadTimeoutMillis;
        mWriteTimeoutMillis = builder.mWriteTimeoutMillis;
    }

    public Call newCall(Request request) {
        return new Call(this, request);
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.mConnectTimeoutMillis = mConnectTimeoutMillis;
        builder.mReadTimeoutMillis = mReadTimeoutMillis;
        builder.mWriteTimeoutMillis = mWriteTimeoutMillis;
        return builder;
    }

    public static final class Builder {
        private long mConnectTimeoutMillis = 10000;
        private long mReadTimeoutMillis = 10000;
        private long mWriteTimeoutMillis = 10000;

        /**
         * Any value is kept here, including a negative one or one too large; OkHttp's builder
         * throws IllegalArgumentException for those in all three timeout setters.
         */
        public Builder connectTimeout(long timeout, TimeUnit unit) {
            mConnectTimeoutMillis = unit.toMillis(timeout);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            mReadTimeoutMillis = unit.toMillis(timeout);
            return this;
        }

        public Builder writeTimeout(long timeout, TimeUnit unit) {
            mWriteTimeoutMillis = unit.toMillis(timeout);
            return this;
        }

        public OkHttpClient build() {
            return new OkHttpClient(this);
        }
    }
}
