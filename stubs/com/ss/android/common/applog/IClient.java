// Stand-in for the maker's anti-spam SDK: the app side that stores and fetches the estr key.
package com.ss.android.common.applog;

public interface IClient {
    String readEstrFromSharedPreference();

    void writeEstrToSharedPreference(String estr);

    void getEstrFromAPI();
}
