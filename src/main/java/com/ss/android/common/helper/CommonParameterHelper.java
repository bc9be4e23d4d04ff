package com.ss.android.common.helper;

import com.ss.android.common.applog.NetUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The common request parameters, read once at start so later requests find the ids loaded.
 */
public class CommonParameterHelper {
    private static volatile Map<String, String> sParams;

    public static void init() {
        Map<String, String> params = new HashMap<>();
        NetUtil.putCommonParams(params, true);
        sParams = params;
    }
}
