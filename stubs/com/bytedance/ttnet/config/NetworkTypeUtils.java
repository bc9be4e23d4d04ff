// Stand-in for the maker's network library: the current network type as a number.
package com.bytedance.ttnet.config;

import android.content.Context;

import com.bytedance.common.utility.NetworkUtils;

public class NetworkTypeUtils {

    /**
     * The value of NetworkUtils.NetworkType: 0 none, 1 mobile, 2 2G, 3 3G, 4 wifi, 5 4G.
     */
    public static int getNetworkType(Context context) {
        return NetworkUtils.getNetworkType(context).getValue();
    }
}
