/*
 * Runs on its own thread as an API call. When the network is up it requests the alert list and
 * parses each entry into an AlertItem. It posts exactly one message to the handler per run: 10003
 * carrying the list on success, 10004 otherwise.
 */
package com.ss.android.newmedia.settings;

import android.content.Context;
import android.os.Handler;

import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.CommonConstants;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.newmedia.alert.AlertItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server which alerts (such as a request to rate the app in the market) to show, and
 * answers the handler with 10003 and the list, or 10004 when there is no answer.
 */
public class MarketRatingTask extends AbsApiThread {
    private static final String ALERT_URL = CommonConstants.i("/service/2/app_alert/");

    private final Context context;
    private final Handler handler;
    private final boolean hasMarket;

    public MarketRatingTask(Context context, Handler handler, boolean hasMarket) {
        super("MarketRatingTask");
        this.context = context;
        this.handler = handler;
        this.hasMarket = hasMarket;
    }

    @Override
    public void run() {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                // The has_market query is 1 when the constructor's flag is set and 0 otherwise.
                String response = NetworkUtils.executeGet(-1, ALERT_URL + "?has_market=" + (hasMarket ? 1 : 0));
                JSONObject json = new JSONObject(response);
                if (isApiSuccess(json)) {
                    List<AlertItem> alerts = new ArrayList<>();
                    JSONArray data = json.optJSONArray("data");
                    // A missing data array still counts as success and sends an empty list;
                    // entries that AlertItem.fromJson returns as null are dropped.
                    for (int i = 0; data != null && i < data.length(); i++) {
                        AlertItem item = AlertItem.fromJson(data.optJSONObject(i));
                        if (item != null) {
                            alerts.add(item);
                        }
                    }
                    handler.sendMessage(handler.obtainMessage(10003, alerts));
                    // Returning here keeps the 10004 below from also being sent.
                    return;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Reached when the network is down, the response is not a success, or anything throws,
        // such as a JSONException on an unparsable body.
        handler.sendEmptyMessage(10004);
    }
}
