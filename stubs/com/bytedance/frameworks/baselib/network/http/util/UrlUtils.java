// Stand-in for the maker's network library: splits a url into its base, its path and its query.
package com.bytedance.frameworks.baselib.network.http.util;

import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class UrlUtils {

    /**
     * For "https://h.example:81/a/b?x=1&y=%20" gives ("https://h.example:81", "/a/b") and puts x=1,
     * y=" " into queries (decoded, in order). Null for a url without "scheme://host".
     */
    public static Pair<String, String> parseUrl(String url, Map<String, String> queries) {
        if (url == null) {
            return null;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd <= 0) {
            return null;
        }
        int hash = url.indexOf('#');
        if (hash >= 0) {
            url = url.substring(0, hash);
        }
        int pathStart = url.length();
        for (int i = schemeEnd + 3; i < url.length(); i++) {
            char ch = url.charAt(i);
            if (ch == '/' || ch == '?') {
                pathStart = i;
                break;
            }
        }
        if (pathStart == schemeEnd + 3) {
            return null;
        }
        String base = url.substring(0, pathStart);
        String rest = url.substring(pathStart);
        String path = rest;
        int question = rest.indexOf('?');
        if (question >= 0) {
            path = rest.substring(0, question);
            if (queries != null) {
                for (String part : rest.substring(question + 1).split("&")) {
                    if (part.length() == 0) {
                        continue;
                    }
                    int eq = part.indexOf('=');
                    String name = eq >= 0 ? part.substring(0, eq) : part;
                    String value = eq >= 0 ? part.substring(eq + 1) : "";
                    queries.put(decode(name), decode(value));
                }
            }
        }
        return new Pair<>(base, path);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
