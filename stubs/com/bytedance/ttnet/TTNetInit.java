// Stand-in for the maker's network library: the one place that names the server every request goes to.
package com.bytedance.ttnet;

public class TTNetInit {

    /**
     * With the system property wenda.server set (for example http://127.0.0.1:8080), the scheme, host
     * and port of an http or https url are replaced by it; path, query and fragment are kept. Other
     * urls, and every url while the property is unset, come back unchanged.
     */
    public static String rewriteUrl(String url) {
        String server = System.getProperty("wenda.server");
        if (server == null || server.length() == 0 || url == null) {
            return url;
        }
        String lower = url.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return url;
        }
        int authorityStart = url.indexOf("://") + 3;
        int restStart = url.length();
        for (int i = authorityStart; i < url.length(); i++) {
            char ch = url.charAt(i);
            if (ch == '/' || ch == '?' || ch == '#') {
                restStart = i;
                break;
            }
        }
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(restStart);
    }
}
