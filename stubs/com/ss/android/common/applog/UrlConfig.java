// Stand-in for the maker's analytics SDK: which region's log servers AppLog reports to.
package com.ss.android.common.applog;

public class UrlConfig {
    public static final UrlConfig CHINA = new UrlConfig();

    private UrlConfig() {
    }
}
