// Stand-in for the maker's legacy HTTP package: a request header as a name and a value.
package com.ss.android.http.legacy.message;

public class NameValueHeader extends HttpHeaderItem {

    public NameValueHeader(String name, String value) {
        super(name, value);
    }
}
