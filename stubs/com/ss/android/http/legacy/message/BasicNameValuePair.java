// Stand-in for the maker's legacy HTTP package: a form field as a name and a value.
package com.ss.android.http.legacy.message;

public class BasicNameValuePair extends HttpHeaderItem {

    public BasicNameValuePair(String name, String value) {
        super(name, value);
    }
}
