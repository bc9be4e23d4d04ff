// Stand-in for OkHttp: a GET request (url, headers, cache directive).
package okhttp3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Request {
    private final String mUrl;
    private final List<String[]> mHeaders;

    private Request(Builder builder) {
        mUrl = builder.mUrl;
        mHeaders = Collections.unmodifiableList(new ArrayList<>(builder.mHeaders));
    }

    /**
     * The url, as a string where OkHttp has an HttpUrl (the app only reads its toString()).
     */
    public String url() {
        return mUrl;
    }

    /**
     * The last value of the header, ignoring case, or null.
     */
    public String header(String name) {
        String value = null;
        for (String[] header : mHeaders) {
            if (header[0].equalsIgnoreCase(name)) {
                value = header[1];
            }
        }
        return value;
    }

    List<String[]> headers() {
        return mHeaders;
    }

    public static final class Builder {
        private String mUrl;
        private final List<String[]> mHeaders = new ArrayList<>();

        public Builder url(String url) {
            if (url == null) {
                throw new NullPointerException("url == null");
            }
            mUrl = url;
            return this;
        }

        public Builder addHeader(String name, String value) {
            mHeaders.add(new String[]{name, value});
            return this;
        }

        /**
         * GET, the only method of these requests.
         */
        public Builder get() {
            return this;
        }

        public Builder cacheControl(CacheControl cacheControl) {
            for (int i = mHeaders.size() - 1; i >= 0; i--) {
                if (mHeaders.get(i)[0].equalsIgnoreCase("Cache-Control")) {
                    mHeaders.remove(i);
                }
            }
            String value = cacheControl.toString();
            if (value.length() > 0) {
                mHeaders.add(new String[]{"Cache-Control", value});
            }
            return this;
        }

        public Request build() {
            if (mUrl == null) {
                throw new IllegalStateException("url == null");
            }
            return new Request(this);
        }
    }
}
