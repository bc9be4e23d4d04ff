// Stand-in for the maker's router library: the scheme routes are opened with, and the other schemes taken as the same.
package com.bytedance.router;

public class SchemeConfig {
    private final String mScheme;
    private final String[] mAlternateSchemes;

    public SchemeConfig(String scheme, String... alternateSchemes) {
        mScheme = scheme;
        mAlternateSchemes = alternateSchemes;
    }

    public String getScheme() {
        return mScheme;
    }

    public String[] getAlternateSchemes() {
        return mAlternateSchemes;
    }
}
