/*
 * Turns a video id into play data on a background request. It builds a signed URL for one of two
 * sources chosen by sp, fetches it, checks the JSON code field and hands the body to a
 * VideoDataContainer. At most two attempts are made, and each attempt's failure reason is stored
 * in its own error field. After the loop, one message goes to the WeakHandler unless cancelRequest
 * ran first: what is 10 on success or 11 otherwise, a Bundle carries the video id, URL and
 * recorded errors, and obj is the container.
 */
package com.ss.android.article.base.feature.video;

import android.os.Bundle;
import android.os.Message;

import com.bytedance.common.utility.DigestUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.baselib.network.dispatcher.IRequest;
import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.NetworkUtils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPlayUrlThread extends AbsApiThread {
    private WeakHandler mHandler;
    private String mVideoId;
    /**
     * Chooses the URL builder in run. 0 uses getBytedangcePlayUrl plus extra query fields, and 1
     * uses getLetvPlayUrl. Any other value leaves mPlayUrl at its empty initial value.
     */
    private int mSp;
    /**
     * Holds the URL last requested. It is put in the result Bundle under URL when non-empty.
     */
    private String mPlayUrl = "";
    /**
     * Created only after a response passes isApiSuccess, so it stays null if no attempt gets that
     * far. It is sent as the message obj.
     */
    private VideoDataContainer mVideoDataContainer;
    private long mItemId;
    private String mCategory;
    private int mPlayType;

    public static final String DATA_ERROR_1 = "data_error1";
    public static final String DATA_ERROR_2 = "data_error2";
    public static final String FIRST_ERROR = "error1";
    public static final String SECOND_ERROR = "error2";
    public static final String KEY_CODE = "code";
    public static final String URL = "url";
    /**
     * Number of passes run makes. Attempt index 0 writes the ...1 error fields and index 1 writes
     * the ...2 fields.
     */
    public static final int MAX_GET_PLAY_URL_COUNT = 2;
    public static final int STATUS_SUCCESS = 0;
    /**
     * mError1 and mError2 record request failures (empty response, api fail, time out, net error);
     * mDataError1 and mDataError2 record parse failures. Each is added to the Bundle only when
     * non-empty.
     */
    private String mError1;
    private String mError2;
    private String mDataError1;
    private String mDataError2;

    /**
     * Volatile so a write from the thread calling cancelRequest is seen by run. It is read only
     * after the retry loop, so cancelling suppresses the message but does not stop a request
     * already running.
     */
    private volatile boolean mHasCancel;

    public static final int PLAYER_TYPE_CLICK = 1;
    private long mAdId;

    public static final int PLAYER_TYPE_CHAT = 3;
    public static final int PLAYER_TYPE_LIVE = 2;

    public GetPlayUrlThread(WeakHandler handler, int sp, String videoId, long itemId, String category, int playType, long adId, boolean immediatelyExecute) {
        // immediatelyExecute selects the dispatcher priority: IMMEDIATE when true, HIGH otherwise.
        super("GetPlayUrlThread", immediatelyExecute ? IRequest.Priority.IMMEDIATE : IRequest.Priority.HIGH);
        mHandler = handler;
        mVideoId = videoId;
        mSp = sp;
        mItemId = itemId;
        mCategory = category;
        mPlayType = playType;
        mAdId = adId;
    }

    @Override
    public void run() {
        super.run();
        // Stays 11 unless an attempt parses successfully, in which case it becomes 10.
        int msg = 11;
        // A successful parse breaks out early, so the second request is made only after the first
        // one fails.
        for (int i = 0; i < MAX_GET_PLAY_URL_COUNT; i++) {
            try {
                switch (mSp) {
                    case 0:
                        mPlayUrl = getBytedangcePlayUrl(mVideoId);
                        if (!StringUtils.isEmpty(mPlayUrl)) {
                            // Each field is appended only when positive or non-empty. For example,
                            // playType 1, itemId 42, an empty category and adId 0 give
                            // base?play_type=1&item_id=42.
                            StringBuilder builder = new StringBuilder();
                            builder.append(mPlayUrl);
                            builder.append("?");
                            if (mPlayType > 0) {
                                builder.append("play_type");
                                builder.append("=");
                                builder.append(String.valueOf(mPlayType));
                            }
                            if (mItemId > 0) {
                                builder.append("&");
                                builder.append("item_id");
                                builder.append("=");
                                builder.append(String.valueOf(mItemId));
                            }
                            if (!StringUtils.isEmpty(mCategory)) {
                                builder.append("&");
                                builder.append("category");
                                builder.append("=");
                                builder.append(mCategory);
                            }
                            if (mAdId > 0) {
                                builder.append("&");
                                builder.append("ad_id");
                                builder.append("=");
                                builder.append(String.valueOf(mAdId));
                            }
                            mPlayUrl = builder.toString();
                        }
                        break;
                    case 1:
                        mPlayUrl = getLetvPlayUrl(mVideoId);
                        break;
                }
                // The last flag is true only for sp 0. Any exception thrown from here to the end
                // of the try is classified in the catch for the current attempt.
                String data = NetworkUtils.executeGet(20 * 1024, mPlayUrl, false, mSp == 0);
                if (StringUtils.isEmpty(data)) {
                    if (i == 0) {
                        mError1 = "empty response";
                    } else {
                        mError2 = "empty response";
                    }
                } else {
                    JSONObject jsonObject = new JSONObject(data);
                    // If code is missing or not numeric, getInt throws a JSONException. It reaches
                    // the outer catch and is recorded as a data extract error.
                    if (!isApiSuccess(jsonObject)) {
                        if (i == 0) {
                            mError1 = "api fail";
                        } else {
                            mError2 = "api fail";
                        }
                    } else {
                        // parse data
                        mVideoDataContainer = new VideoDataContainer();
                        // A failure inside extractFields is caught here rather than by the outer
                        // catch. It is recorded as a data extract error, and the next pass creates
                        // a new container.
                        try {
                            mVideoDataContainer.extractFields(jsonObject);
                            // 视频ID解析成功
                            msg = 10;
                            // This break leaves the for loop, not the switch, so retries end after
                            // the first successful parse.
                            break;
                        } catch (Exception e) {
                            if (i == 0) {
                                mDataError1 = "data extract error";
                            } else {
                                mDataError2 = "data extract error";
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // SocketTimeoutException counts as time out, JSONException (from parsing the body
                // or reading code) as a data error, and anything else as net error.
                if (e instanceof SocketTimeoutException) {
                    if (i == 0) {
                        mError1 = "time out";
                    } else {
                        mError2 = "time out";
                    }
                } else if (e instanceof JSONException) {
                    if (i == 0) {
                        mDataError1 = "data extract error";
                    } else {
                        mDataError2 = "data extract error";
                    }
                } else {
                    if (i == 0) {
                        mError1 = "net error";
                    } else {
                        mError2 = "net error";
                    }
                }
                e.printStackTrace();
            }
        }
        // Every result goes out through this single message, and only the error and URL fields
        // that are non-empty are added to the Bundle.
        if (!mHasCancel) {
            Message message = mHandler.obtainMessage(msg);
            Bundle bundle = new Bundle();
            bundle.putString("video_id", mVideoId);
            if (!StringUtils.isEmpty(mError1)) {
                bundle.putString(FIRST_ERROR, mError1);
            }
            if (!StringUtils.isEmpty(mError2)) {
                bundle.putString(SECOND_ERROR, mError2);
            }
            if (!StringUtils.isEmpty(mDataError1)) {
                bundle.putString(DATA_ERROR_1, mDataError1);
            }
            if (!StringUtils.isEmpty(mDataError2)) {
                bundle.putString(DATA_ERROR_2, mDataError2);
            }
            if (!StringUtils.isEmpty(mPlayUrl)) {
                bundle.putString(URL, mPlayUrl);
            }
            message.setData(bundle);
            message.obj = mVideoDataContainer;
            mHandler.sendMessage(message);
        }
    }

    /**
     * getInt throws JSONException when the key is missing or not numeric. Only a code of 0 counts
     * as success.
     */
    public static boolean isApiSuccess(JSONObject data) throws JSONException {
        return data.getInt(KEY_CODE) == STATUS_SUCCESS;
    }
    
    /**
     * Signs the parameters with an MD5 hex digest. The keys are sorted (ts, user, video, vtype),
     * concatenated as key then value, and a fixed key string is appended. The hash becomes the
     * sign parameter of a query-string URL.
     */
    private String getLetvPlayUrl(String videoId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user", "YOUR_LETV_USER");
        params.put("video", videoId);
        params.put("vtype", "mp4");
        
        Date now = new Date();
        // Whole seconds, e.g. 5,250 ms since the epoch gives 5.
        long ts = now.getTime() / 1000;
        params.put("ts", String.valueOf(ts));

        SortedSet<String> keys = new TreeSet<String>(params.keySet());
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            String value = params.get(key);
            builder.append(key).append(value);
        }
        builder.append("YOUR_LETV_SECRET_KEY");
        String sign = DigestUtils.md5Hex(builder.toString());
        params.put("sign", sign);
        // Query order follows HashMap iteration and is not fixed; only the signature input is
        // sorted. Each pair ends with &, and the substring cuts off the last one.
        Set<Map.Entry<String,String>> set = params.entrySet(); 
        builder.delete(0, builder.length());
        builder.append("http://api.letvcloud.com/getplayurl.php").append("?");
        for (Map.Entry<String, String> entry : set) {
            builder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        return builder.substring(0, builder.length() - 1);
    }

    /**
     * Signs like getLetvPlayUrl but adds version, so the sorted signing order is ts, user,
     * version, video, vtype. The URL is the BYTEDANCE_GET_PLAY_URL_V2 prefix followed by path
     * segments.
     */
    private String getBytedangcePlayUrl(String videoId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("version", "1");
        params.put("user", "YOUR_API_USER");
        params.put("video", videoId);
        params.put("vtype", "mp4");

        Date now = new Date();
        String ts = String.valueOf(now.getTime() / 1000);
        params.put("ts", ts);

        SortedSet<String> keys = new TreeSet<String>(params.keySet());
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            String value = params.get(key);
            builder.append(key).append(value);
        }
        builder.append("YOUR_API_SECRET_KEY");
        String sign = DigestUtils.md5Hex(builder.toString());

        // The list fixes the segment order: version, user, ts, sign, mp4, id. This differs from
        // the sorted signing order, and ts must be the same string that was signed.
        List<String> urlParams = new ArrayList<String>();
        urlParams.add("1"); // version
        urlParams.add("YOUR_API_USER");
        urlParams.add(ts);
        urlParams.add(sign);
        urlParams.add("mp4");
        urlParams.add(videoId);

        builder.delete(0, builder.length());
        builder.append(Constants.BYTEDANCE_GET_PLAY_URL_V2);

        for (String str : urlParams) {
            builder.append(str).append("/");
        }
        // Removes the slash appended after the last segment.
        return builder.substring(0, builder.length() - 1);
    }

    /**
     * Only sets the flag checked at the end of run; no network call is interrupted.
     */
    public void cancelRequest() {
        mHasCancel = true;
    }
}
