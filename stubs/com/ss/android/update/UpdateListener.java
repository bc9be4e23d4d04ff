// Stand-in for the maker's update SDK: the app side it reports a new session to.
package com.ss.android.update;

import android.app.Application;

public interface UpdateListener {
    void onSessionStarted();

    Application getHostApplication();
}
