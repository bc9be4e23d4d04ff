// Stand-in for the maker's legacy HTTP package: a name/value pair, the base of the package's other pair names.
package com.ss.android.http.legacy.header;

import com.ss.android.http.legacy.Header;

public class HttpHeaderItem implements Header {
    private final String mName;
    private final String mValue;

    public HttpHeaderItem(String name, String value) {
        mName = name;
        mValue = value;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getValue() {
        return mValue;
    }
}
