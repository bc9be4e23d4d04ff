// Stand-in for the maker's push SDK client: whether the push side may use the network.
package com.ss.android.pushmanager.client;

import android.content.Context;

public class PushClient2 {
    private static final PushClient2 sInstance = new PushClient2();

    public static PushClient2 getInstance() {
        return sInstance;
    }

    public void setAllowNetwork(Context context, boolean allow) {
        context.getSharedPreferences("push_client_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("allow_network", allow).apply();
    }
}
