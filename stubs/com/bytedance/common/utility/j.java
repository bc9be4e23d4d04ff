// Stand-in for the maker's utility library: the HTTP client contract (GET, form POST, body POST) an app sets as the library's NetworkClient.
package com.bytedance.common.utility;

import android.util.Pair;

import java.util.List;
import java.util.Map;

public abstract class j extends NetworkClient {

    /**
     * How one request is sent: a adds the app's common parameters.
     */
    public static class a_2 {
        public boolean a;
    }

    public abstract String a(String url, Map<String, String> headers, a_2 requestConfig) throws Exception;

    public abstract String a(String url, List<Pair<String, String>> postParams, Map<String, String> headers,
                             a_2 requestConfig) throws CommonHttpException;

    public abstract String a(String url, byte[] postBody, Map<String, String> headers, a_2 requestConfig)
            throws CommonHttpException;
}
