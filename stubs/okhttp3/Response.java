// Stand-in for OkHttp: a reply (status, headers, body stream).
package okhttp3;

import java.util.List;
import java.util.Map;

public final class Response {
    private final Request mRequest;
    private final int mCode;
    private final String mMessage;
    private final Map<String, List<String>> mHeaders;
    private final ResponseBody mBody;

    Response(Request request, int code, String message, Map<String, List<String>> headers, ResponseBody body) {
        mRequest = request;
        mCode = code;
        mMessage = message;
        mHeaders = headers;
        mBody = body;
    }

    public Request request() {
        return mRequest;
    }

    public int code() {
        return mCode;
    }

    /**
     * Whether the status is 2xx.
     */
    public boolean isSuccessful() {
        return mCode >= 200 && mCode < 300;
    }

    public String message() {
        return mMessage;
    }

    public String header(String name) {
        return header(name, null);
    }

    /**
     * The last value of the header, ignoring case, or defaultValue.
     */
    public String header(String name, String defaultValue) {
        // Among keys that match ignoring case, the first one in the map's order wins, with its
        // last value; OkHttp returns the last value of all headers with that name.
        for (Map.Entry<String, List<String>> entry : mHeaders.entrySet()) {
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                return entry.getValue().get(entry.getValue().size() - 1);
            }
        }
        return defaultValue;
    }

    public ResponseBody body() {
        return mBody;
    }
}
