// Stand-in for OkHttp: the Cache-Control directive of a request, with the obfuscated names the app calls.
package okhttp3;

public final class CacheControl {
    /**
     * Always asks the server, never a cache.
     */
    public static final CacheControl a = new CacheControl("no-cache");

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
        public Builder b() {
            mNoStore = true;
            return this;
        }

        /**
         * Builds.
         */
        public CacheControl d() {
            return new CacheControl(mNoStore ? "no-store" : "");
        }
    }
}
