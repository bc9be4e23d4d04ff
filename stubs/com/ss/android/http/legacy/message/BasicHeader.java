// Stand-in for the maker's legacy HTTP package: a request header as a name and a value.
package com.ss.android.http.legacy.message;

public class BasicHeader extends HttpHeaderItem {

    public BasicHeader(String name, String value) {
        super(name, value);
    }
}
