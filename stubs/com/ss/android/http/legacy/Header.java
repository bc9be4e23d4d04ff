// Stand-in for the maker's legacy HTTP package: a request header or parameter as a name and a value.
package com.ss.android.http.legacy;

public interface Header {
    String getName();

    String getValue();
}
