/*
 * Runs on its own thread and makes up to two GET requests to the given api URL. It stops at the
 * first answer whose JSON passes the api success check and parses into a VideoDataContainer. Each
 * try's failure is filed under that try's index, with request failures and JSON failures kept
 * apart. Afterwards one message goes to the handler unless cancel was called. Cancel only takes
 * effect between tries and before sending, so a request already in flight still finishes.
 */
package com.ss.android.video.newvideo.player.api;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.article.base.feature.video.VideoDataContainer;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.SocketTimeoutException;

/**
 * Fetches a video's play info from the play-url api (two tries) and tells the handler: message 10
 * with the parsed VideoDataContainer as obj, or 11. The message's data carries "video_id", the
 * api "url", and what went wrong on the first and second try ("error1"/"error2" for the request,
 * "data_error1"/"data_error2" for the answer). A cancelled request tells nothing.
 */
public class PlayUrlRequest extends Thread {
    private static final int MSG_SUCCESS = 10;
    private static final int MSG_FAILED = 11;
    private static final int MAX_TRIES = 2;

    private final WeakHandler handler;
    private final String videoId;
    private final String url;
    private final boolean addCommonParams;
    /**
     * Written by the caller's thread and read by run; volatile makes the cancel visible without a
     * lock.
     */
    private volatile boolean cancelled;

    public PlayUrlRequest(WeakHandler handler, String videoId, String url, boolean addCommonParams) {
        super("PlayUrlRequest");
        this.handler = handler;
        this.videoId = videoId;
        this.url = url;
        this.addCommonParams = addCommonParams;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        // Indexed by try; the bundle code reads slots 0 and 1, so MAX_TRIES must stay at least 2.
        String[] errors = new String[MAX_TRIES];
        String[] dataErrors = new String[MAX_TRIES];
        VideoDataContainer container = null;
        // A continue still advances i, so an empty or failed answer uses up a try; e.g. a timeout
        // and then a good answer end with container set and errors[0] equal to 'time out'.
        for (int i = 0; i < MAX_TRIES && container == null && !cancelled; i++) {
            try {
                String response = NetworkUtils.executeGet(20 * 1024, url, addCommonParams, true);
                if (TextUtils.isEmpty(response)) {
                    errors[i] = "empty response";
                    continue;
                }
                JSONObject json = new JSONObject(response);
                if (!AbsApiThread.isApiSuccess(json)) {
                    errors[i] = "api fail";
                    continue;
                }
                VideoDataContainer parsed = new VideoDataContainer();
                parsed.extractFields(json);
                container = parsed;
            } catch (JSONException e) {
                // A JSONException goes into the data errors, apart from request errors.
                dataErrors[i] = "data extract error";
            } catch (SocketTimeoutException e) {
                errors[i] = "time out";
            } catch (Exception e) {
                errors[i] = "net error";
            }
        }
        if (cancelled) {
            return;
        }
        // obj is the container on success and null on failure.
        Message message = handler.obtainMessage(container != null ? MSG_SUCCESS : MSG_FAILED);
        Bundle data = new Bundle();
        data.putString("video_id", videoId);
        putIfPresent(data, "error1", errors[0]);
        putIfPresent(data, "error2", errors[1]);
        putIfPresent(data, "data_error1", dataErrors[0]);
        putIfPresent(data, "data_error2", dataErrors[1]);
        // Null or empty values are left out, so the presence of a key tells that the try failed
        // that way.
        putIfPresent(data, "url", url);
        message.setData(data);
        message.obj = container;
        handler.sendMessage(message);
    }

    private static void putIfPresent(Bundle data, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            data.putString(key, value);
        }
    }
}
