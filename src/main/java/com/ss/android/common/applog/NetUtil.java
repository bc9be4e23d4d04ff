package com.ss.android.common.applog;

import android.content.Context;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.message.HttpHeaderItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The common parameters (device, app and install ids) that go on the app's api requests.
 */
public class NetUtil {

    /**
     * Supplies the ids saved by the main process to a process that has no AppLog of its own.
     */
    public interface IAppParam {
        Context getContext();

        void getSSIDs(Context context, Map<String, String> params);
    }

    private static volatile IAppParam sAppParam;

    public static void setAppParam(IAppParam appParam) {
        sAppParam = appParam;
    }

    /**
     * Puts the app and device parameters of NetworkUtils (isApi adds the device details) with device_id
     * and iid, and _rticket, the time of the request in milliseconds. Null values are left out.
     */
    public static void putCommonParams(Map<String, String> params, boolean isApi) {
        if (params == null) {
            return;
        }
        List<HttpHeaderItem> items = new ArrayList<>();
        NetworkUtils.putCommonParams(items, isApi);
        for (HttpHeaderItem item : items) {
            if (item.getName() != null && item.getValue() != null) {
                params.put(item.getName(), item.getValue());
            }
        }
        params.put("_rticket", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Puts device_id and iid (from AppLog, else from the IAppParam). Null values are left out.
     */
    public static void putSSIDs(List<? super HttpHeaderItem> params) {
        Map<String, String> ids = new HashMap<>();
        AppLog.getSSIDs(ids);
        IAppParam appParam = sAppParam;
        if (ids.get("device_id") == null && appParam != null) {
            appParam.getSSIDs(appParam.getContext(), ids);
        }
        if (ids.get("device_id") != null) {
            params.add(new HttpHeaderItem("device_id", ids.get("device_id")));
        }
        if (ids.get("install_id") != null) {
            params.add(new HttpHeaderItem("iid", ids.get("install_id")));
        }
    }
}
