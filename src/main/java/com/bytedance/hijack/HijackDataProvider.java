package com.bytedance.hijack;

import java.util.List;
import java.util.Map;

/**
 * Gives the hijack checker what the app's WebViews recently loaded: the pages' HTML and the
 * redirects each page went through, by URL.
 */
public interface HijackDataProvider {
    Map<String, String> getRecentHtmlMap();

    Map<String, List<String>> getRecentWebRedirectUrlsMap();
}
