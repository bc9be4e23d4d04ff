// Stand-in for the maker's plugin download SDK: the result of a plugin install.
package com.ss.android.saveu.plugin;

public interface InstallCallback {
    void onSuccess();

    void onFailure();
}
