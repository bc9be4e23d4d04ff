// Stand-in for the maker's legacy HTTP package: a form field as a name and a value.
package com.ss.android.http.legacy.params;

public class HttpHeaderItem extends com.ss.android.http.legacy.message.HttpHeaderItem {

    public HttpHeaderItem(String name, String value) {
        super(name, value);
    }
}
