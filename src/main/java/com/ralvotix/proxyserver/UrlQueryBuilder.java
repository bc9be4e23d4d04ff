/*
 * Writes a source url, cache key and candidate urls as a query string, and reads any query back.
 * build URL-encodes each value under the names key, src and url. parse decodes each pair into a
 * map from name to its values in order, so parsing a built query gives one key, one src and the
 * urls as passed.
 */
package com.ralvotix.proxyserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The query of a proxied url: the cache key, the source url and the candidate urls to fetch from,
 * in order ("key=..&src=..&url=..&url=..").
 */
class UrlQueryBuilder {
    static final String KEY = "key";
    static final String SOURCE = "src";
    static final String URL = "url";

    static String build(String sourceUrl, String key, List<String> urls) {
        StringBuilder builder = new StringBuilder();
        builder.append(KEY).append('=').append(encode(key));
        builder.append('&').append(SOURCE).append('=').append(encode(sourceUrl));
        // Each url gets its own url= pair, so an empty list leaves only key and src.
        for (String url : urls) {
            builder.append('&').append(URL).append('=').append(encode(url));
        }
        return builder.toString();
    }

    /**
     * The values of each name of the query, in order.
     */
    static Map<String, List<String>> parse(String query) {
        Map<String, List<String>> params = new HashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            // Empty pieces, such as those from a doubled or trailing &, are skipped.
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq >= 0 ? pair.substring(0, eq) : pair);
            // A pair without '=' counts as that name with an empty value, so "a&b=1" gives a=[""]
            // and b=["1"].
            String value = eq >= 0 ? decode(pair.substring(eq + 1)) : "";
            List<String> values = params.get(name);
            if (values == null) {
                values = new ArrayList<>();
                params.put(name, values);
            }
            values.add(value);
        }
        return params;
    }

    private static String encode(String value) {
        try {
            // Null becomes an empty value, so a null key still writes "key=".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}
