/*
 * Builds request URLs: modes 1 and 3 keep the URL as given, while other modes append the
 * parameters as a query string.
 */
package com.ss.android.article.share.image;

import android.net.Uri;

import java.util.Map;

public class UrlUtils2 {

    public static String buildRequestUrl(int requestType, String url, Map<String, String> params) {
        if (requestType == 1 || requestType == 3) {
            return url;
        } else {
            if (null != params && !params.isEmpty()) {
                return appendParams(url, params);
            } else {
                return url;
            }
        }
    }

    /**
     * Each entry is added through Uri.Builder, which encodes it; for example "/p" with {a="1"}
     * gives "/p?a=1". A null or empty map returns baseUrl unchanged.
     */
    public static String appendParams(String baseUrl, Map<String, String> parameters){
        if (null != parameters && !parameters.isEmpty()) {
            Uri.Builder b = Uri.parse(baseUrl).buildUpon();
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                b.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            return b.toString();
        } else {
            return baseUrl;
        }
    }
}
