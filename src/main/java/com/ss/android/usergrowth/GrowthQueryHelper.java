/*
 * Appends a query string taken from the installed package file to URLs. getQueryParams reads it
 * once through readQueryFromApk, which looks for a comment string starting with "growth" or
 * appScheme, parses it as a URI and caches its query part, or "" when there is none. appendParams
 * then adds that query after "?" or "&", unless the URL already carries a "#" fragment.
 */
package com.ss.android.usergrowth;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

public class GrowthQueryHelper {
    private static volatile String appScheme = "snssdk143";
    private static String cachedQuery = null;

    /**
     * Returns the caller's own url object when nothing was appended.
     */
    public static String appendGrowthParams(Context context, String url) {
        StringBuilder sb = new StringBuilder(url);
        if (appendParams(context, sb)) {
            return sb.toString();
        }
        return url;
    }

    public static boolean appendParams(Context context, StringBuilder sb) {
        //has anchor no need to add params
        if (sb.indexOf("#") > 0) {
            return false;
        }
        String query = getQueryParams(context);
        if (query.length() == 0) {
            return false;
        }
        // Joins with "&" when a "?" appears after position 0, so "a?x=1" becomes "a?x=1&" plus the
        // query; a URL that starts with "?" gets a second "?".
        sb.append(sb.indexOf("?")>0? "&" : "?");
        sb.append(query);
        return true;
    }


    public static String getQueryParams(Context context) {
        // Reads the cache without locking; the synchronized reader checks it again so the package
        // file is parsed at most once.
        return null != cachedQuery ? cachedQuery : readQueryFromApk(context.getPackageCodePath());
    }

    private synchronized static String readQueryFromApk(String packagePath) {
        if (null != cachedQuery) {
            return cachedQuery;
        }
        String comment = null;
        try {
            comment = ApkCommentReader.readComment(packagePath);
        } catch (IOException e) {
        }
        if (null != comment && (comment.startsWith("growth") || comment.startsWith(appScheme))) {
            Uri uri = Uri.parse(comment);
            if ("growth".equals(uri.getScheme())) {
                cachedQuery = uri.getQuery();
            } else if(appScheme.equals(uri.getScheme())){
                cachedQuery = uri.getQuery();
            }
        }

        //empty query just use ""
        if(null == cachedQuery){
            cachedQuery = "";
        }

        return cachedQuery;
    }
}
