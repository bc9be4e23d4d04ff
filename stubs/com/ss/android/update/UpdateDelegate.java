// Stand-in for the maker's update SDK: what the app's update checker answers and does.
package com.ss.android.update;

import android.content.Context;

public interface UpdateDelegate {
    boolean isUpdateAvailable();

    boolean isSilentUpdate();

    boolean isUpdateForced();

    void startUpdate(Context context, String url, String md5);
}
