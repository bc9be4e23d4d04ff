// Stand-in for the maker's anti-spam security SDK: one manager per app id.
package com.ss.sys.ces.d;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class b_2 {
    private static final Map<Integer, a_2> sManagers = new HashMap<>();

    public static synchronized a_2 a(Context context, int appId) {
        a_2 manager = sManagers.get(appId);
        if (manager == null) {
            manager = new a_2();
            sManagers.put(appId, manager);
        }
        return manager;
    }
}
