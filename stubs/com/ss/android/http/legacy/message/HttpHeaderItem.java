// Stand-in for the maker's legacy HTTP package: the name/value pair the app posts as form fields (another name of header.HttpHeaderItem).
package com.ss.android.http.legacy.message;

public class HttpHeaderItem extends com.ss.android.http.legacy.header.HttpHeaderItem {

    public HttpHeaderItem(String name, String value) {
        super(name, value);
    }
}
