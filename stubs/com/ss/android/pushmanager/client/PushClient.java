// Stand-in for the maker's push SDK client: the push servers are not rebuilt, so starting and releasing it does nothing.
package com.ss.android.pushmanager.client;

import android.content.Context;

public class PushClient {

    public static void init(Context context) {
    }

    public static void release(Context context) {
    }
}
