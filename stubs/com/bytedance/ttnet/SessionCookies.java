// Stand-in for the maker's network library: its cookie handler, which keeps the cookies of the app's hosts
// (the sessionid of a login among them) in the WebView CookieManager, shared by every request.
package com.bytedance.ttnet;

import android.net.Uri;
import android.webkit.CookieManager;

import java.util.List;

public class SessionCookies {

    /**
     * The Cookie header for a request to url (its original host, before TTNetInit rewrites it), or
     * null when there is none. The server sets its cookies for the whole domain (Domain=.api.example),
     * so they are looked up for that domain: the last two labels of the host.
     */
    public static String forUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            if (uri.getHost() == null) {
                return null;
            }
            return CookieManager.getInstance().getCookie(uri.getScheme() + "://" + domainOf(uri.getHost()) + "/");
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Keeps each Set-Cookie value of a reply to url.
     */
    public static void store(String url, List<String> setCookies) {
        if (setCookies == null || setCookies.isEmpty()) {
            return;
        }
        try {
            CookieManager manager = CookieManager.getInstance();
            for (String cookie : setCookies) {
                manager.setCookie(url, cookie);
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
