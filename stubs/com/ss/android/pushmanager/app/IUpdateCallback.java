// Stand-in for the maker's push SDK: how the push side asks the app to open a URL.
package com.ss.android.pushmanager.app;

public interface IUpdateCallback {
    void handleOpenUrl(String url);
}
