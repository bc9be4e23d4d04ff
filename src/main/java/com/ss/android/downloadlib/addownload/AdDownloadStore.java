/*
 * Persists per-ad download records as a JSON array string in private shared preferences, matched
 * by ad id. Writers parse the stored array, replace, append or drop the matching record, and write
 * the whole array back; readers parse it and scan for the first matching id. The store's static
 * methods synchronize on the class, so its reads and writes do not interleave. DownloadGlobals'
 * context must be set first, because every access gets the preferences through it.
 */
package com.ss.android.downloadlib.addownload;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ss.android.downloadlib.util.JsonUtils;
import com.ss.android.downloadlib.util.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdDownloadStore {
    /**
     * With remove false, this replaces the first record whose adId matches or appends a new one;
     * with remove true, it deletes the first match and does nothing if none matches. Stored JSON
     * that fails to parse is logged and the preferences are left untouched.
     */
    public static synchronized void saveOrRemoveRecord(DownloadRecord downloadRecord, boolean remove) {
        JSONArray array;
        if (downloadRecord == null) {
            return;
        }
        SharedPreferences sharedPreferences = DownloadGlobals.getContext().getSharedPreferences("sp_app_download_info", Context.MODE_PRIVATE);
        String string = sharedPreferences.getString("app_ad_download", "");
        boolean changed = false;
        try {
            if (TextUtils.isEmpty(string)) {
                array = new JSONArray();
            } else {
                array = new JSONArray(string);
            }
            int length = array.length();
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                DownloadRecord fromJson = DownloadRecord.fromJson(array.getJSONObject(i));
                // A record that fromJson cannot build is skipped and stays in the array as it is.
                if (fromJson == null || fromJson.adId != downloadRecord.adId) {
                    i++;
                } else if (remove) {
                    array = removeRecordAt(array, i);
                    changed = true;
                    break;
                } else {
                    // Overwrites in place and keeps the record's position, e.g. a match at index 2
                    // stays at index 2.
                    array.put(i, downloadRecord.toJson());
                    changed = true;
                    break;
                }
            }
            if (array != null) {
                // No existing record for this ad: append it unless removing.
                if (!changed && !remove) {
                    array.put(downloadRecord.toJson());
                    changed = true;
                }
                // Writes only when something changed, so removing an absent id causes no write.
                if (changed) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString("app_ad_download", array.toString());
                    PrefsUtils.apply(edit);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first stored record with the given adId, or null when none matches, when the
     * stored string is empty, or when it cannot be parsed.
     */
    public static synchronized DownloadRecord findRecord(long adId) {
        JSONArray array;
        String string = DownloadGlobals.getContext().getSharedPreferences("sp_app_download_info", Context.MODE_PRIVATE).getString("app_ad_download", "");
        try {
            if (TextUtils.isEmpty(string)) {
                array = new JSONArray();
            } else {
                array = new JSONArray(string);
            }
            int length = array.length();
            for (int i = 0; i < length; i++) {
                DownloadRecord fromJson = DownloadRecord.fromJson(array.getJSONObject(i));
                if (fromJson != null && fromJson.adId == adId) {
                    return fromJson;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a new array without the element at index, e.g. [a, b, c] with index = 1 gives
     * [a, c]. A negative index returns the input unchanged. Elements that are not JSON objects are
     * logged and dropped from the copy.
     */
    public static synchronized JSONArray removeRecordAt(JSONArray array, int index) {
        if (index < 0 || index > array.length() || array == null) {
            return array;
        }
        int length = array.length();
        int i = 0;
        // A one-element array always yields an empty array.
        if (length == 1) {
            return new JSONArray();
        }
        // For the first and last positions, one contiguous run is copied; the general case copies
        // the two runs on either side of index.
        if (index == 0) {
            JSONArray result = new JSONArray();
            i = 1;
            while (i < length) {
                try {
                    result.put(array.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                i++;
            }
            return result;
        } else if (index == length - 1) {
            JSONArray result = new JSONArray();
            while (i < length - 1) {
                try {
                    result.put(array.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                i++;
            }
            return result;
        } else {
            JSONArray result = new JSONArray();
            while (i < index) {
                try {
                    result.put(array.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                i++;
            }
            // Resumes after the skipped element, e.g. index 2 of [a, b, c, d, e] copies a and b,
            // then d and e.
            for (int j = index + 1; j < length; j++) {
                try {
                    result.put(array.getJSONObject(j));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }

    /**
     * One ad's download timing, stored as an object with adId, startTime and spendTime keys.
     */
    public static class DownloadRecord {
        public long adId;
        public long spendTime;
        public long startTime;

        /**
         * Returns null for a null object or when reading a field throws; absent fields are handled
         * by JsonUtils.optLong.
         */
        public static DownloadRecord fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            DownloadRecord downloadRecord = new DownloadRecord();
            try {
                downloadRecord.adId = JsonUtils.optLong(jsonObject, "adId");
                downloadRecord.startTime = JsonUtils.optLong(jsonObject, "startTime");
                downloadRecord.spendTime = JsonUtils.optLong(jsonObject, "spendTime");
                return downloadRecord;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Failures while writing fields are logged and give a partly filled object rather than
         * null.
         */
        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("adId", this.adId);
                jsonObject.put("startTime", this.startTime);
                jsonObject.put("spendTime", this.spendTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }
}
