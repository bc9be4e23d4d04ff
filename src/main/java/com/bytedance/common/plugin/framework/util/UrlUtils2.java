package com.bytedance.common.plugin.framework.util;

import java.net.URI;
import java.net.URISyntaxException;

public class UrlUtils2 {
    /**
     * The same path, query and fragment on another scheme, host and port; the uri unchanged when
     * the result is not a valid URI.
     */
    public static URI rebuildUri(URI uri, UrlScheme urlScheme) {
        if (uri == null || urlScheme == null) {
            return uri;
        }
        try {
            String rebuilt = new URI(urlScheme.scheme, uri.getUserInfo(),
                    urlScheme.host, urlScheme.port, uri.getPath(), null, null).toString();
            if (uri.getRawQuery() != null) {
                rebuilt += "?" + uri.getRawQuery();
            }
            if (uri.getRawFragment() != null) {
                rebuilt += "#" + uri.getRawFragment();
            }
            return new URI(rebuilt);
        } catch (URISyntaxException e) {
            return uri;
        }
    }
}
