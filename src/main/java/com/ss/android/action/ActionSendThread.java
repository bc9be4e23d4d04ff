/*
 * Runs as a background thread that posts one batch of dislike events to the server. The
 * constructor wraps a single event in a list and takes its dislike source. run calls sendActions,
 * which turns each valid event into a JSON object and removes invalid ones from the list.
 * postActions wraps the array with time sync and source data and posts it gzip-compressed. The
 * outcome goes back to the handler as message 1005 on success or 1006 on failure, with the
 * remaining list as its payload.
 */
package com.ss.android.action;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bytedance.common.utility.Logger;
import com.ss.android.account.SpipeData;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.model.DislikeEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionSendThread extends AbsApiThread {

    private Context context;
    private List<DislikeEvent> pendingActions;
    private final Handler handler;
    /**
     * Stays 0 when the constructor is given a null event.
     */
    private int dislikeSource = 0;

    public ActionSendThread(Context context, Handler handler, DislikeEvent dislikeEvent) {
        super("ActionThreadV3");
        this.context = context.getApplicationContext();
        this.handler = handler;
        pendingActions = new ArrayList<>();
        // A null event is still added; sendActions removes it before anything is sent.
        pendingActions.add(dislikeEvent);
        if (dislikeEvent != null) {
            dislikeSource = dislikeEvent.dislikeSource;
        }
    }

    @Override
    public void run() {
        Logger.i("ActionThreadV3", "start ActionThreadV3");

        sendActions(pendingActions);

        Logger.i("ActionThreadV3", "stop ActionThreadV3");
    }

    private void sendActions(List<DislikeEvent> events) {
        if(events == null)
            return;
        JSONArray jsonArray = new JSONArray();

        Iterator<DislikeEvent> it = events.iterator();
        while (it.hasNext()) {
            DislikeEvent actionObj = it.next();
            // Removing entries here also shrinks the list later sent to the handler, so only valid
            // events are reported back.
            if (actionObj == null || !actionObj.isValid()) {
                it.remove();
                continue;
            }

            try {
                JSONObject eventObj = new JSONObject();
                eventObj.put("action", actionObj.action);
                eventObj.put("type", actionObj.type);
                eventObj.put("id", actionObj.item.mGroupId);
                eventObj.put("item_id", actionObj.item.mItemId);
                eventObj.put("aggr_type", actionObj.item.mAggrType);
                // Integer division by 1000: a timestamp of 12345 is sent as 12.
                eventObj.put("timestamp", actionObj.timestamp / 1000L);
                if (actionObj.hasFilterWords()) {
                    eventObj.put("filter_words", actionObj.filterWords);
                }
                if (actionObj.hasExtra()) {
                    eventObj.put("extra", actionObj.extra);
                }
                if(actionObj.adId > 0){
                    eventObj.put("ad_id", actionObj.adId);
                }
                // Only ad events (adId above 0) get the ad_extra object with click and log data.
                if (actionObj.adId > 0) {
                    JSONObject extraObj = new JSONObject();
                    extraObj.put("clicked", actionObj.clicked);
                    extraObj.put("log_extra", actionObj.logExtra);

                    // The four coordinates are sent only if all are non-zero; a single zero leaves
                    // out all four.
                    if(actionObj.luX != 0 && actionObj.luY != 0 && actionObj.rdX != 0 && actionObj.rdY != 0) {
                        extraObj.put("lu_x", actionObj.luX);
                        extraObj.put("lu_y", actionObj.luY);
                        extraObj.put("rd_x", actionObj.rdX);
                        extraObj.put("rd_y", actionObj.rdY);
                    }

                    eventObj.put("ad_extra", extraObj);
                }
                jsonArray.put(eventObj);
            } catch (JSONException e) {
                Logger.e("ActionThreadV3", "exception in sendActionV3 : " + e.toString());
            }
        }

        // postActions also returns false when no event was serialized, giving message 1006.
        boolean succ = postActions(jsonArray, dislikeSource);
        int id = succ ? 1005 : 1006;

        // No message is sent when the list ended up empty, such as a lone null event, so the
        // caller gets no callback.
        if(handler != null && events != null && events.size() > 0) {
            Message msg = handler.obtainMessage(id, events);
            handler.sendMessage(msg);
        }
    }

    /**
     * Returns false without a request when there is no context or network, or nothing to send.
     */
    private boolean postActions(JSONArray jsonArray, int dislikeSource) {
        if(this.context == null)
            return false;

        if(!NetworkUtils.isNetworkAvailable(this.context))
            return false;

        if(jsonArray == null || jsonArray.length() <= 0)
            return false;

        boolean success = false;
        try {
            JSONObject sendObj = new JSONObject();
            sendObj.put("actions", jsonArray);

            // Time sync data is attached only when AppLog provides it.
            JSONObject timeSyncObj = AppLog.getInstance(this.context).getTimeSync();
            if (timeSyncObj != null) {
                sendObj.put("time_sync", timeSyncObj);
            }
            sendObj.put("dislike_source", dislikeSource);

            byte[] post = sendObj.toString().getBytes("UTF-8");
            String response = NetworkUtils.executePost(-1, SpipeData.BATCH_ACTION_URL, post,
                    com.bytedance.common.utility.NetworkUtils.CompressType.GZIP, "application/json; charset=utf-8");
            JSONObject obj = null;
            // A null or empty response counts as failure; otherwise isApiSuccess decides from the
            // parsed JSON.
            if (response == null || response.length() == 0) {
                success = false;
            } else {
                obj = new JSONObject(response);
                success = isApiSuccess(obj);
            }
        } catch (Throwable e) {
            Logger.e("ActionThreadV3", "throwable in doSendActionsV3 : " + e.toString());
        }
        return success;
    }
}
