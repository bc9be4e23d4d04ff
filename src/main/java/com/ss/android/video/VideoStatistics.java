/*
 * Collects one JSON record per playback attempt and hands each finished record to a background
 * StatsSender thread. The thread may probe the video host, then logs the record and stores it
 * through AppLog. It can also queue the record, with player logs, for feedback. The shared field
 * statsJson is the current record. Every put helper does nothing while it is null, and send()
 * nulls it, so data is dropped until begin() builds a new record. The usual order is begin (also
 * run by the constructor), startPlayback stamping "pt", markVideoStart stamping "vt", and then a
 * finishing call that stamps "et" or "lt" and sends. bufferCount, videoUrl and isTimeout belong to
 * the current record, and send() resets them.
 */
package com.ss.android.video;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.article.common.utils.PushLogCollector;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.article.base.app.AppData;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.HttpUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.video.cdn.problem.VideoProblemReporter;
import com.ss.android.video.dns.PlayConfigManager;
import com.ss.android.video.newvideo.player.NewVideoPlayer;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoStatistics {
    private Context appContext;
    private int bufferCount = 0;
    private boolean isApi17OrAbove = false;
    private boolean isTimeout = false;
    private int playCount = 0;
    private JSONObject statsJson;
    private boolean toastShown = false;
    private String videoUrl;
    private String widgetId = "";

    /**
     * Runs once per record on its own thread and takes over the JSONObject it is given, writing
     * "errt" into it when the host probe runs.
     */
    public static class StatsSender extends AbsApiThread {
        private int bufferCount;
        private Context context;
        private JSONObject statsJson;
        private boolean shouldCheckUrl = false;
        private String url;

        @Override
        public void run() {
            // The probe runs only when the record was flagged by onTimeout (passed in as
            // shouldCheckUrl) and diagnosis is enabled. If both the lookup and the HEAD request
            // succeed, "errt" stays 1000.
            if (this.shouldCheckUrl && BaseAppData.inst().isVideoDiagnosisEnabled()) {
                // 1: host lookup failed, 2: HEAD request failed
                int errorType = 1000;
                HttpURLConnection connection = null;
                try {
                    Uri uri = Uri.parse(this.url);
                    String host = uri != null ? uri.getHost() : null;
                    if (!StringUtils.isEmpty(host)) {
                        // The returned address is discarded; the call only tests that the host
                        // resolves, throwing if it does not. An empty host skips the lookup and
                        // goes straight to the HEAD request.
                        InetAddress.getByName(host);
                    }
                } catch (Exception e) {
                    errorType = 1;
                }
                if (errorType != 1) {
                    try {
                        connection = (HttpURLConnection) new URL(this.url).openConnection();
                        connection.setRequestMethod("HEAD");
                        connection.connect();
                        // Any response code other than 200 is counted the same as a failed
                        // connection.
                        if (connection.getResponseCode() != 200) {
                            errorType = 2;
                        }
                    } catch (Exception e) {
                        errorType = 2;
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
                try {
                    this.statsJson.put("errt", errorType);
                } catch (JSONException e) {
                }
            }
            // logStatistics checks for null itself, so it is called before the null check below.
            VideoStatistics.logStatistics(this.statsJson);
            if (this.statsJson != null) {
                // Records whose "type" is 262144 go to "video_liveq" and all others to
                // "video_playq".
                if (this.statsJson.optInt("type") == 262144) {
                    AppLog.recordMiscLog(this.context, "video_liveq", this.statsJson);
                } else {
                    AppLog.recordMiscLog(this.context, "video_playq", this.statsJson);
                }
                if (AppData.getInstance().getAbSettings().isEnableFeedBackWithVideoLog()) {
                    JSONObject feedback = new JSONObject();
                    try {
                        feedback.put("statistics", this.statsJson);
                        JSONArray logList;
                        // Player logs come from the new player framework or the older wrapper,
                        // depending on the same flag that picks the player.
                        if (AppData.getInstance().isVideoNewFrameworkEnabled()) {
                            logList = NewVideoPlayer.drainLogs();
                        } else {
                            logList = SSMediaPlayerWrapper.getLogList();
                        }
                        if (logList != null) {
                            feedback.put("ijklog", logList);
                        }
                        PushLogCollector.getInstance().addLog(feedback);
                    } catch (JSONException e) {
                    }
                }
            }
        }

        public StatsSender(Context context, JSONObject statsJson, String url, int bufferCount, boolean shouldCheckUrl) {
            this.context = context;
            this.statsJson = statsJson;
            this.url = url;
            this.bufferCount = bufferCount;
            this.shouldCheckUrl = shouldCheckUrl;
        }
    }

    public VideoStatistics(Context context, String version) {
        // The application context is kept and later passed to every StatsSender for AppLog.
        this.appContext = context.getApplicationContext();
        begin(version);
        this.isApi17OrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public void setVideoPosition(long pos) {
        putLong("vps", pos);
    }

    public void setVideoDuration(long duration) {
        // Zero is skipped here too, not only negatives, which putLong already rejects.
        if (duration > 0) {
            putLong("vds", duration);
        }
    }

    public void setVideoPlayLength(long len) {
        putLong("vpls", len);
    }

    public void setVideoMin(int min) {
        putLong("vmin", (long) min);
    }

    public void setVideoMax(int max) {
        putLong("vmax", (long) max);
    }

    public void incrementPlayCount() {
        this.playCount++;
    }

    /**
     * Starts a fresh record and discards any unsent one. "wid" carries over the widget id from the
     * last startPlayback, so records after a switch or retry keep it.
     */
    public void begin(String version) {
        this.statsJson = new JSONObject();
        putString("sv", "5.1");
        putString("v", version);
        putString("wid", this.widgetId);
    }

    public void startPlayback(String wid) {
        putCurrentTime("pt");
        // An empty wid leaves the previous "wid" and widgetId in place.
        if (!TextUtils.isEmpty(wid)) {
            putString("wid", wid);
            this.widgetId = wid;
        }
    }

    public void switchVideo(String newVersion, String videoUrl) {
        // Stamps "et" if the video started ("vt" present), otherwise "lt", before sending the old
        // record.
        putCurrentTime(hasKey("vt") ? "et" : "lt");
        // "bc" is written only for a started and ended video that buffered at least once.
        if (hasKey("vt") && hasKey("et") && this.bufferCount > 0) {
            putLong("bc", (long) this.bufferCount);
        }
        send();
        this.bufferCount = -1;
        this.statsJson = null;
        begin(newVersion);
        // The new record gets "st" but no "pt", unlike retryPlay, which calls startPlayback.
        putCurrentTime("st");
        setVideoUrl(videoUrl);
    }

    public void finish(boolean finishError) {
        // With finishError the record is sent without any end stamp.
        if (!finishError) {
            if (hasKey("vt")) {
                putCurrentTime("et");
            } else if (!hasKey("lt")) {
                putCurrentTime("lt");
            }
        }
        send();
    }

    public void retryPlay(String newVersion, String videoUrl) {
        // "pt" is read before send() nulls the record so it can be copied into the new record as
        // ex.retry_pt; a missing or zero "pt" adds nothing.
        long pt = 0;
        if (this.statsJson != null) {
            pt = this.statsJson.optLong("pt");
        }
        markEnd();
        send();
        this.bufferCount = -1;
        this.statsJson = null;
        begin(newVersion);
        setVideoUrl(videoUrl);
        // Stamps a new "pt" for the retry, reusing the stored widget id.
        startPlayback(this.widgetId);
        if (this.statsJson != null && pt > 0) {
            putExtraField(this.statsJson, "retry_pt", Long.valueOf(pt));
        }
    }

    /**
     * Unlike finish, this overwrites an existing "lt" or "et".
     */
    public void markEnd() {
        if (!hasKey("vt")) {
            putCurrentTime("lt");
        } else {
            putCurrentTime("et");
        }
    }

    /**
     * What the local cache held for the video when it was played.
     */
    public void setCacheInfo(String cacheInfo) {
        putString("cache_info", cacheInfo);
    }

    /**
     * Adds a note to the record's "info" text, notes separated by ";".
     */
    public void appendInfo(String info) {
        if (StringUtils.isEmpty(info) || this.statsJson == null) {
            return;
        }
        // optString gives an empty string when "info" is absent, so the first note is stored
        // alone. For example, "a" and then "b" give "a;b".
        String current = this.statsJson.optString("info");
        putString("info", StringUtils.isEmpty(current) ? info : current + ";" + info);
    }

    /**
     * The time playback was last paused.
     */
    public void onPause() {
        putCurrentTime("pat");
    }

    /**
     * Counts the clarity switches of this record.
     */
    public void onClarityChanged() {
        if (this.statsJson != null) {
            // optLong returns 0 for a missing key, so the first switch stores 1.
            putLong("csc", this.statsJson.optLong("csc") + 1);
        }
    }

    public void markApiTime() {
        putCurrentTime("at");
    }

    /**
     * Each non-empty argument is stored as ex.api_error.<name>. The url goes under "url",
     * error1/error2 keep their names, and retError1/retError2 become "data_error1"/"data_error2".
     */
    public void setApiError(String url, String error1, String error2, String retError1, String retError2) {
        if (!StringUtils.isEmpty(url)) {
            putNestedExtra(this.statsJson, "api_error", "url", url);
        }
        if (!StringUtils.isEmpty(error1)) {
            putNestedExtra(this.statsJson, "api_error", "error1", error1);
        }
        if (!StringUtils.isEmpty(error2)) {
            putNestedExtra(this.statsJson, "api_error", "error2", error2);
        }
        if (!StringUtils.isEmpty(retError1)) {
            putNestedExtra(this.statsJson, "api_error", "data_error1", retError1);
        }
        if (!StringUtils.isEmpty(retError2)) {
            putNestedExtra(this.statsJson, "api_error", "data_error2", retError2);
        }
    }

    public void onTimeout() {
        // Marks the record so that the StatsSender started by the next send probes the URL.
        // setVideoUrl and send clear the flag.
        this.isTimeout = true;
        putExtraField(this.statsJson, "network_error", "timeout");
        if (VideoProblemReporter.getInstance() != null) {
            VideoProblemReporter.getInstance().report("获取地址超时:VIDEO_TIME_OUT");
        }
    }

    public JSONObject finishAndGetJson(boolean finishError) {
        // Unlike finish, the end stamp is written whatever finishError is.
        if (hasKey("vt")) {
            putCurrentTime("et");
        } else {
            markEnd();
        }
        if (hasKey("vt") && hasKey("et") && this.bufferCount > 0) {
            putLong("bc", (long) this.bufferCount);
        }
        // The reference is taken before send() nulls the field. The caller gets the same object
        // the sender thread now holds and writes to.
        JSONObject jsonObject = this.statsJson;
        send();
        return jsonObject;
    }

    public void flushIfLoadFailed() {
        if (hasKey("lf")) {
            // Sends a copy and keeps the live record, so recording continues after a load failure.
            sendSnapshot();
        }
    }

    public void putExtra(String key, Object value) {
        try {
            // Stored as ex.error.<key>; exceptions are swallowed so callers never see them.
            putNestedExtra(this.statsJson, "error", key, value);
        } catch (Exception e) {
        }
    }

    public void onVideoStateError(int platformVideoState) {
        putExtra("video_error_what", "video state error: " + platformVideoState);
    }

    public void setErrorTime(int currentPosition) {
        if (this.statsJson != null) {
            try {
                if (hasKey("vt")) {
                    // After the video has started the position is offset by 5000, so 1200 is
                    // stored as 6200.
                    currentPosition += 5000;
                }
                this.statsJson.put("errt", currentPosition);
            } catch (Exception e) {
            }
        }
    }

    public void markRebuffer() {
        if (this.statsJson != null) {
            try {
                if (hasKey("vt")) {
                    // "br" is set only once the video has started.
                    this.statsJson.put("br", 1);
                }
            } catch (Exception e) {
            }
        }
    }

    public void setErrorCode(int code) {
        // Codes listed below map to 2001–2012 and any other code stays 1000. For example -110
        // gives 2006, or 7006 with "br" set to 1 when "vt" exists.
        int position = 1000;
        switch (code) {
            case -3648:
                position = 2007;
                break;
            case -1106:
                position = 2008;
                break;
            case -1011:
                position = 2004;
                break;
            case -1008:
                position = 2009;
                break;
            case -1007:
                position = 2012;
                break;
            case -1004:
                position = 2003;
                break;
            case -110:
                position = 2006;
                break;
            case -101:
                position = 2005;
                break;
            case -38:
                position = 2001;
                break;
            case -19:
                position = 2002;
                break;
            case -1:
                position = 2010;
                break;
            case 48:
                position = 2011;
                break;
        }
        if (this.statsJson != null) {
            try {
                if (hasKey("vt")) {
                    position += 5000;
                    this.statsJson.put("br", 1);
                }
                this.statsJson.put("errt", position);
            } catch (Exception e) {
            }
        }
        if (this.statsJson != null) {
            try {
                // "errc" always receives the same value as "errt".
                this.statsJson.put("errc", position);
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Writes data.ex.<key>.<name> = value and creates "ex" and "ex.<key>" when missing. If either
     * exists but is not an object, getJSONObject throws, the exception is printed and nothing is
     * written.
     */
    public static void putNestedExtra(JSONObject data, String key, String name, Object value) {
        if (data != null && !StringUtils.isEmpty(key) && !StringUtils.isEmpty(name)) {
            try {
                JSONObject jsonObject = null;
                JSONObject nestJSON = data.has("ex") ? data.getJSONObject("ex") : null;
                if (nestJSON == null) {
                    nestJSON = new JSONObject();
                    data.put("ex", nestJSON);
                }
                if (nestJSON.has(key)) {
                    jsonObject = nestJSON.getJSONObject(key);
                }
                if (jsonObject == null) {
                    jsonObject = new JSONObject();
                    nestJSON.put(key, jsonObject);
                }
                jsonObject.put(name, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One-level version of putNestedExtra: writes data.ex.<key> = value.
     */
    public static void putExtraField(JSONObject data, String key, Object value) {
        if (data != null && !StringUtils.isEmpty(key)) {
            try {
                JSONObject ex = data.has("ex") ? data.getJSONObject("ex") : null;
                if (ex == null) {
                    ex = new JSONObject();
                    data.put("ex", ex);
                }
                ex.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean onPlayerInfo(int what, int info) {
        // 701 only counts buffering events. On API 17 and above, 702 or 3 marks the start and
        // returns true. True is returned only when the start was marked.
        if (what == 701) {
            this.bufferCount++;
        } else if (what == 702) {
            if (this.isApi17OrAbove) {
                markVideoStart();
                return true;
            }
        } else if (this.isApi17OrAbove && what == 3) {
            markVideoStart();
            return true;
        }
        return false;
    }

    public void setAdExist(boolean isAdExist) {
        putLong("ad_exist", isAdExist ? 1 : 0);
    }

    public void setAdLeave(long adLeave) {
        try {
            // ad_info is always replaced. A non-positive adLeave stores an empty object, which
            // ensureAdInfo relies on to guarantee the key.
            JSONObject adObj = new JSONObject();
            if (adLeave > 0) {
                adObj.put("ad_leave", adLeave);
            }
            if (this.statsJson != null) {
                this.statsJson.put("ad_info", adObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setType(int type) {
        putLong("type", (long) type);
    }

    /**
     * Below API 17 onPlayerInfo never marks the start, so callers mark it here; returns true when
     * it did.
     */
    public boolean startIfUnsupported() {
        if (this.isApi17OrAbove) {
            return false;
        }
        markVideoStart();
        return true;
    }

    public void markBufferFirst() {
        putCurrentTime("bft");
    }

    public void markVideoStart() {
        // Dropping "lt" keeps a record from holding both a load-end and a start stamp.
        if (hasKey("lt")) {
            removeKey("lt");
        }
        // Only the first start time is kept; later calls leave "vt" unchanged.
        if (!hasKey("vt")) {
            putCurrentTime("vt");
        }
    }

    public boolean showDebugToast() {
        // toastShown is never reset, so the toast shows at most once per instance.
        if (this.statsJson == null || !this.statsJson.has("vt") || this.toastShown) {
            return false;
        }
        String sdkVersion = this.statsJson.optString("sv");
        long pt = this.statsJson.optLong("pt");
        // With pt=1000, at=1300 and vt=1800 the toast reads "5.1 api:300 vv:800". A missing "at"
        // reads as 0, making the difference negative, and it is clamped to 0.
        long apiFinishDuration = this.statsJson.optLong("at") - pt;
        long vv = this.statsJson.optLong("vt") - pt;
        if (apiFinishDuration <= 0) {
            apiFinishDuration = 0;
        }
        ToastUtils.showToast(NewMediaApplication.getInst(), sdkVersion + " api:" + apiFinishDuration + " vv:" + vv);
        this.toastShown = true;
        return true;
    }

    public long getPlayDuration() {
        // Returns -1 until "vt" exists. A missing "pt" reads as 0, so the raw "vt" would be
        // returned.
        if (this.statsJson == null || !this.statsJson.has("vt")) {
            return -1;
        }
        return this.statsJson.optLong("vt") - this.statsJson.optLong("pt");
    }

    private void removeKey(String key) {
        if (!StringUtils.isEmpty(key) && this.statsJson != null) {
            try {
                this.statsJson.remove(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void putCurrentTime(String key) {
        putLong(key, System.currentTimeMillis());
    }

    public void putString(String key, String value) {
        if (!StringUtils.isEmpty(key) && value != null && this.statsJson != null) {
            try {
                this.statsJson.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void putLong(String key, long value) {
        // Negative values are dropped silently, so for example a position of -1 never reaches the
        // record.
        if (!StringUtils.isEmpty(key) && value >= 0 && this.statsJson != null) {
            try {
                this.statsJson.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean hasKey(String key) {
        if (this.statsJson == null || StringUtils.isEmpty(key)) {
            return false;
        }
        return this.statsJson.has(key);
    }

    public void setVideoUrl(String videoUrl) {
        // A non-http URL is ignored and the previous URL stays. A valid one clears the timeout
        // flag for the new attempt.
        if (HttpUtils.isHttpUrl(videoUrl) && this.statsJson != null) {
            this.isTimeout = false;
            this.videoUrl = videoUrl;
            putString("vu", videoUrl);
        }
    }

    public void setVideoDelay(long videoDelay) {
        if (this.statsJson != null) {
            putLong("vd", videoDelay);
        }
    }

    public void setVideoSize(long videoSize) {
        if (this.statsJson != null) {
            putLong("vs", videoSize);
        }
    }

    public void setDefinition(String definition) {
        if (!StringUtils.isEmpty(definition) && this.statsJson != null) {
            putString("df", definition);
        }
    }

    public void setLoadFailReason(String loadFailReason) {
        if (!StringUtils.isEmpty(loadFailReason) && this.statsJson != null) {
            putString("lf", loadFailReason);
        }
    }

    private static void logStatistics(JSONObject data) {
        if (data != null) {
            Iterator<String> iterator = data.keys();
            StringBuffer sb = null;
            try {
                StringBuffer sb2 = new StringBuffer();
                // Builds one "key:value" line per entry. If iteration or a get throws, sb stays
                // null and nothing is logged or reported.
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (key != null) {
                        sb2.append(key);
                        sb2.append(':');
                        sb2.append(String.valueOf(data.get(key)));
                        sb2.append("\n");
                    }
                }
                sb = sb2;
            } catch (Exception e) {
            }
            if (sb != null) {
                VideoDebugLogger.logDebug("VideoStatistics", "video statistics: \n" + sb.toString());
                String logStr = sb.toString();
                // The whole text is reported when "error" appears anywhere in it, including nested
                // "ex" entries such as "error" or "api_error".
                if (logStr.contains("error") && VideoProblemReporter.getInstance() != null) {
                    VideoProblemReporter.getInstance().report(logStr);
                }
            }
        }
    }

    public void send() {
        if (this.statsJson != null) {
            // Makes sure ad_info exists before the record leaves this object.
            ensureAdInfo();
            PlayConfigManager.getInstance().markPlayConfig(this.videoUrl, this.statsJson);
            new StatsSender(this.appContext, this.statsJson, this.videoUrl, this.bufferCount, this.isTimeout).start();
            this.isTimeout = false;
            // From here the record belongs to the sender thread. Resetting the per-record fields
            // makes later puts no-ops until begin() runs.
            this.statsJson = null;
            this.bufferCount = 0;
            this.videoUrl = null;
        }
    }

    public void sendSnapshot() {
        if (this.statsJson != null) {
            try {
                // The toString/parse round trip makes a deep copy, so the thread's "errt" write
                // and later puts do not affect each other. No state is reset.
                JSONObject snapshot = new JSONObject(this.statsJson.toString());
                new StatsSender(this.appContext, snapshot, this.videoUrl, this.bufferCount, this.isTimeout).start();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void ensureAdInfo() {
        if (!hasKey("ad_info")) {
            setAdLeave(0);
        }
    }

    public void setPlayerCode(int playerType, boolean hardwareCodec, String logCode) {
        int playerIndex = 0;
        // "0", null and empty give index 0, "-1" gives 1, and any other text gives 2. For example,
        // "5" with a hardware codec yields "pv" = "3.1". A null logCode is not stored as "pc".
        if (!"0".equals(logCode)) {
            if ("-1".equals(logCode)) {
                playerIndex = 1;
            } else if (!TextUtils.isEmpty(logCode)) {
                playerIndex = 2;
            }
        }
        putString("pv", getPlayerVersion(playerIndex, hardwareCodec));
        putString("pc", logCode);
    }

    private String getPlayerVersion(int playcodeType, boolean hardwareCodec) {
        // The major number is index + 1 and the minor is 1 for a hardware codec. setPlayerCode
        // never passes an index outside 0–2.
        switch (playcodeType) {
            case 0:
                if (hardwareCodec) {
                    return "1.1";
                }
                return "1.0";
            case 1:
                if (hardwareCodec) {
                    return "2.1";
                }
                return "2.0";
            case 2:
                if (hardwareCodec) {
                    return "3.1";
                }
                return "3.0";
            default:
                return "1.0";
        }
    }
}
