/*
 * Collects impressions for one list in memory, keyed by item type and id, and turns them into a
 * JSON array on demand. impress records only the first sighting of each type/id pair, together
 * with its monotonic start time. drain converts each start time to wall-clock seconds and emits
 * one object per item, optionally clearing the buffer. ImpressionHelper caches these buffers per
 * list and drains them when packing.
 */
package com.ss.android.action.impression;

import android.os.SystemClock;

import com.bytedance.common.utility.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 记录 Impression 数据到一个 JSON 数组
 */
public class ImpressionBuffer implements ImpressionRecorder {

    /**
     * Keyed by "type_id", e.g. type 20 and id "42" give "20_42". Because this is a HashMap,
     * drained arrays have no fixed item order.
     */
    private final Map<String, ImpressionItem> items =
            new HashMap<String, ImpressionItem>();

    /**
     * Copied into ImpressionSaveData.list_type when the helper packs this buffer.
     */
    public final int listType;

    /**
     * List key name. The helper skips buffers whose key is empty and removes "subject_" ones on
     * clearing packs.
     */
    public final String key;

    public String extraJson;

    private final ImpressionBufferListener listener;

    public ImpressionBuffer(int listType, String key, ImpressionBufferListener listener) {
        this.listType = listType;
        this.key = key;
        this.listener = listener;
    }

    public ImpressionBuffer(int listType, String key, String extraJson, ImpressionBufferListener listener) {
        this.listType = listType;
        this.key = key;
        this.listener = listener;
        this.extraJson = extraJson;
    }

    /**
     * A repeated type/id pair is ignored, so the first call's value, extras and start time win.
     * value becomes the emitted "id", while the id argument only forms the map key. The key
     * parameter names an extra long field and shadows the buffer's own key.
     */
    @Override
    public void impress(int type, String id, String value,
                        String key, long longValue,
                        String intKey, int intValue) {
        String impKey = type + "_" + id;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        ImpressionItem item = items.get(impKey);
        if (item == null) {
            item = new ImpressionItem();
            item.impressionId = value;
            item.itemType = type;
            item.extraKey = key;
            item.extraLongValue = longValue;
            item.extraIntKey = intKey;
            item.extraIntValue = intValue;
            // elapsedRealtime is monotonic and unaffected by wall-clock changes; drain turns it
            // back into an absolute time.
            item.startTime = elapsedRealtime;
            item.duration = 0;
            item.maxDuration = 0;

            this.items.put(impKey, item);
        }
    }

    public JSONArray drainAll() {
        return drain(true);
    }

    /**
     * A JSON exception stops the loop but keeps the objects already added. With clear set, every
     * item is dropped even if it was not emitted.
     */
    public JSONArray drain(boolean clear) {
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject json;
            long elapsedRealtime = SystemClock.elapsedRealtime();
            long currentTimeMillis = System.currentTimeMillis();
            for (ImpressionItem item : items.values()) {
                if (item.startTime <= 0) {
                    continue;
                }
                json = new JSONObject();
                json.put("id", item.impressionId);
                json.put("type", item.itemType);

                // 将开始时间转换为当前时间
                long start = currentTimeMillis;
                // Example: now the wall clock reads 1,000,000 ms and elapsed time is 50,000 ms,
                // and the item started at elapsed 20,000 ms. start becomes 970,000 ms and "time"
                // is 970 seconds.
                if (elapsedRealtime > item.startTime) {
                    start -= elapsedRealtime - item.startTime;
                }
                json.put("time", start / 1000);
                if (item.duration > 0) {
                    json.put("duration", item.duration);
                }
                // max_duration is written only when it adds information beyond duration.
                if (item.maxDuration > 0 && item.maxDuration != item.duration) {
                    json.put("max_duration", item.maxDuration);
                }
                if (item.value != null) {
                    json.put("value", item.value);
                }
                if (!StringUtils.isEmpty(item.extraKey)) {
                    json.put(item.extraKey, item.extraLongValue);
                }
                if (!StringUtils.isEmpty(item.extraIntKey)) {
                    json.put(item.extraIntKey, item.extraIntValue);
                }
                if (!StringUtils.isEmpty(item.logExtra)) {
                    json.put("log_extra", item.logExtra);
                }
                // The style fields go out as a pair, and only when both are positive.
                if (item.subStyle > 0 && item.style > 0) {
                    json.put("style", item.style);
                    json.put("sub_style", item.subStyle);
                }
                jsonArray.put(json);
            }
        } catch (Exception e) {
            // ignore
        }
        if (clear) {
            this.items.clear();
        }
        return jsonArray;
    }

    public interface ImpressionBufferListener {

    }

    private static class ImpressionItem {

        public String impressionId;
        public long startTime;
        public long duration;
        public int itemType;
        public long maxDuration;
        public String value;

        public String extraKey; // 可扩展字段 key
        public long extraLongValue; // 可扩展字段 long value
        public String extraIntKey; // 可扩展字段 int key
        public int extraIntValue; // 可扩展字段 int value
        public int style;
        public int subStyle;

        public String logExtra; // impression上报的log_extra
    }
}
