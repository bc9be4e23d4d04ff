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
            return new URI(urlScheme.scheme, uri.getUserInfo(),
                    urlScheme.host, urlScheme.port, uri.getPath(), uri.getQuery(), uri.getFragment());
        } catch (URISyntaxException e) {
            return uri;
        }
    }
}
