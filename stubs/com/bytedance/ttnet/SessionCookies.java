// Stand-in for the maker's network library: its cookie handler, which keeps the cookies of the app's hosts
// (the sessionid of a login among them) in the WebView CookieManager, shared by every request.
package com.bytedance.ttnet;

import android.net.Uri;
import android.webkit.CookieManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SessionCookies {
    // the login's domain (its sessionid is set for .api.example) and the app's other API domains, which the
    // library's share-cookie list hands that session on to
    private static final String SESSION_DOMAIN = "api.example";
    private static final String[] SHARE_COOKIE_DOMAINS = {"service.example", "api-host.example"};

    /**
     * The Cookie header for a request to url (its original host, before TTNetInit rewrites it), or
     * null when there is none. The server sets its cookies for the whole domain (Domain=.api.example),
     * so they are looked up for that domain: the last two labels of the host. A host of a share-cookie
     * domain also gets the login domain's cookies it has not set itself.
     */
    public static String forUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            if (uri.getHost() == null) {
                return null;
            }
            String domain = domainOf(uri.getHost());
            CookieManager manager = CookieManager.getInstance();
            String cookie = manager.getCookie(uri.getScheme() + "://" + domain + "/");
            if (Arrays.asList(SHARE_COOKIE_DOMAINS).contains(domain)) {
                cookie = merge(cookie, manager.getCookie(uri.getScheme() + "://" + SESSION_DOMAIN + "/"));
            }
            return cookie;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String merge(String own, String shared) {
        if (shared == null || shared.isEmpty()) {
            return own;
        }
        if (own == null || own.isEmpty()) {
            return shared;
        }
        Set<String> names = new HashSet<>();
        for (String pair : own.split(";")) {
            names.add(pair.split("=", 2)[0].trim());
        }
        StringBuilder merged = new StringBuilder(own);
        for (String pair : shared.split(";")) {
            if (!names.contains(pair.split("=", 2)[0].trim())) {
                merged.append("; ").append(pair.trim());
            }
        }
        return merged.toString();
    }

    /**
     * Keeps each Set-Cookie value of a reply to url (header names are matched in any case).
     */
    public static void store(String url, Map<String, List<String>> headers) {
        if (headers == null || headers.isEmpty()) {
            return;
        }
        try {
            CookieManager manager = CookieManager.getInstance();
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    for (String cookie : header.getValue()) {
                        manager.setCookie(url, cookie);
                    }
                }
            }
        } catch (RuntimeException e) {
            // without a cookie store the reply is still used
        }
    }

    private static String domainOf(String host) {
        if (host.matches("[0-9.]+")) {
            return host;
        }
        String[] labels = host.split("\\.");
        if (labels.length <= 2) {
            return host;
        }
        return labels[labels.length - 2] + "." + labels[labels.length - 1];
    }
}
