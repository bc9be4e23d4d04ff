// Stand-in for the maker's legacy HTTP package: a form field as a name and a value.
package com.ss.android.http.legacy.a;

public class e extends com.ss.android.http.legacy.message.HttpHeaderItem {

    public e(String name, String value) {
        super(name, value);
    }
}
