// Stand-in for OkHttp: the Cache-Control directive of a request.
package okhttp3;

public final class CacheControl {
    /**
     * Always asks the server, never a cache.
     */
    public static final CacheControl FORCE_NETWORK = new CacheControl("no-cache");

    private final String mHeaderValue;

    private CacheControl(String headerValue) {
        mHeaderValue = headerValue;
    }

    /**
     * The Cache-Control header value; empty for no directive.
     */
    @Override
    public String toString() {
        return mHeaderValue;
    }

    public static final class Builder {
        private boolean mNoStore;

        /**
         * No store: the reply is not kept in a cache.
         */
        public Builder noStore() {
            mNoStore = true;
            return this;
        }

        public CacheControl build() {
            return new CacheControl(mNoStore ? "no-store" : "");
        }
    }
}
