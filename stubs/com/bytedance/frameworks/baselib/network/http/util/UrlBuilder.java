// Stand-in for the maker's network library: appends url-encoded query parameters to a url.
package com.bytedance.frameworks.baselib.network.http.util;

import android.util.Pair;

import com.ss.android.http.legacy.message.BasicNameValuePair;
import com.ss.android.http.legacy.message.HttpHeaderItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UrlBuilder {
    private String mUrl;
    private final List<Pair<String, String>> mParams = new ArrayList<>();

    public UrlBuilder() {
    }

    public UrlBuilder(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * A null value is left out.
     */
    public void addParam(String name, String value) {
        if (name == null || value == null) {
            return;
        }
        mParams.add(new Pair<>(name, value));
    }

    public void addParam(String name, int value) {
        addParam(name, String.valueOf(value));
    }

    public void addParam(String name, long value) {
        addParam(name, String.valueOf(value));
    }

    public void addParam(String name, double value) {
        addParam(name, String.valueOf(value));
    }

    /**
     * The parameters in the order added, as form fields.
     */
    public List<HttpHeaderItem> getParamList() {
        List<HttpHeaderItem> list = new ArrayList<>(mParams.size());
        for (Pair<String, String> param : mParams) {
            list.add(new BasicNameValuePair(param.first, param.second));
        }
        return list;
    }

    /**
     * The parameters in the order added; a repeated name keeps its last value.
     */
    public Map<String, String> getParams() {
        Map<String, String> params = new LinkedHashMap<>();
        for (Pair<String, String> param : mParams) {
            params.put(param.first, param.second);
        }
        return params;
    }

    /**
     * The url with the parameters appended after "?" (or "&" when it already has a query), before
     * any "#fragment". Without a url this is the encoded query alone.
     */
    public String build() {
        StringBuilder query = new StringBuilder();
        for (Pair<String, String> param : mParams) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(param.first)).append('=').append(encode(param.second));
        }
        if (mUrl == null) {
            return query.toString();
        }
        if (query.length() == 0) {
            return mUrl;
        }
        String url = mUrl;
        String fragment = "";
        int hash = url.indexOf('#');
        if (hash >= 0) {
            fragment = url.substring(hash);
            url = url.substring(0, hash);
        }
        StringBuilder sb = new StringBuilder(url);
        if (url.indexOf('?') < 0) {
            sb.append('?');
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            sb.append('&');
        }
        return sb.append(query).append(fragment).toString();
    }

    @Override
    public String toString() {
        return build();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
