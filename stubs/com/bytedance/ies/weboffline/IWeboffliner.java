// Stand-in for the maker's web offline-package library: serves a page resource from a local package.
package com.bytedance.ies.weboffline;

import android.webkit.WebResourceResponse;

public interface IWeboffliner {
    /**
     * The resource of url from a local package, or null when none holds it.
     */
    WebResourceResponse getOfflineResponse(String url);
}
