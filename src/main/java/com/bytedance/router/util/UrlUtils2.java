package com.bytedance.router.util;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.router.SchemeConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An utility class for url manipulation.
 */
public final class UrlUtils2 {
    /**
     * Ensure given url containing scheme. Return ensured url.
     */
    public static String withScheme(String defaultScheme, String unsafe) {
        Uri uri = Uri.parse(unsafe);
        if (TextUtils.isEmpty(uri.getScheme())) {
            if (unsafe.startsWith("//")) {
                unsafe = defaultScheme + ":" + unsafe;
            } else {
                unsafe = defaultScheme + "://" + unsafe;
            }
        }
        return unsafe;
    }
    
    /**
     * Remove scheme from url.
     * @param unsafe url
     * @return url without scheme
     */
    public static String stripScheme(String unsafe) {
        Uri uri = Uri.parse(unsafe);
        // Opaque urls such as "mailto:a@b" give null. A schemed url also loses its query and
        // fragment, but a schemeless one is returned unchanged, query included.
        if (uri.isHierarchical()) {
            if (!TextUtils.isEmpty(uri.getScheme())) {
                // Strip scheme from url
                return "//" + uri.getAuthority() + uri.getPath();
            } else {
                return unsafe;
            }
        }
        return null;
    }

    /**
     * Remove parameters from url.
     * @param unsafe url
     * @return url without parameters, or null if the url is not hierarchical
     */
    public static String normalizeUrl(String unsafe) {
        Uri uri = Uri.parse(unsafe);
        // Query and fragment are dropped; a schemeless url comes back in protocol-relative form,
        // e.g. "//host/path".
        if (uri.isHierarchical()) {
            if (!TextUtils.isEmpty(uri.getScheme())) {
                return new StringBuilder(uri.getScheme()).append("://").append(uri.getAuthority()).append(uri.getPath()).toString();
            } else {
                return "//" + uri.getAuthority() + uri.getPath();
            }
        }
        return null;
    }

    /**
     * Return true if the given url is hierarchical.
     *
     * @param url old url string
     * @return whether the url is hierarchical
     */
    public static boolean isHierarchicalUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return uri.isHierarchical();
    }

    /**
     * Return true if the given url's scheme matches given scheme conditions.
     *
     * @param unsafe       url
     * @param schemeConfig scheme configurations
     * @return whether the scheme matches
     */
    public static boolean matchesScheme(String unsafe, SchemeConfig schemeConfig) {
        if (TextUtils.isEmpty(unsafe)) {
            return false;
        }
        Uri uri = Uri.parse(unsafe);
        if (!uri.isHierarchical()) {
            return false;
        } else {
            String scheme = uri.getScheme();
            // A url without scheme always matches.
            if (TextUtils.isEmpty(scheme)) {
                return true;
            }
            // The comparison is case-sensitive, so "HTTP" does not match a configured "http".
            if (scheme.equals(schemeConfig.getScheme())) {
                return true;
            }
            // Alternates are tried only after the primary scheme misses; a null or empty array
            // means there are none.
            String[] alternateSchemes = schemeConfig.getAlternateSchemes();
            if (alternateSchemes != null && alternateSchemes.length > 0) {
                for (String alternateScheme : alternateSchemes) {
                    if (scheme.equals(alternateScheme)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
      /**
     * Find the query parameters.
     *
     * @param url original url
     * @return Query parameters.
     */
    public static Map<String, String> getQueryParams(String url) {
        // Null or empty input is logged and gives an immutable empty map; opaque urls give one
        // without logging.
        if (TextUtils.isEmpty(url)) {
            Logger2.error("Slice url params but the url is null!!!");
            return Collections.emptyMap();
        } else {
            Uri uri = Uri.parse(url);
            if (!uri.isHierarchical()) {
                return Collections.emptyMap();
            } else {
                Iterator<String> iterator = uri.getQueryParameterNames().iterator();
                Map<String, String> params = new HashMap<>();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Empty keys are skipped, a key without a value maps to "", and for a repeated
                    // key only its first value is kept.
                    if (!TextUtils.isEmpty(key)) {
                        String value = uri.getQueryParameter(key);
                        if (value == null) {
                            value = "";
                        }
                        params.put(key, value);
                    }
                }
                return params;
            }
        }
    }
}
