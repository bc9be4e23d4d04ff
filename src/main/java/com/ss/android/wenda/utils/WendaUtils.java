/*
 * Static helpers for the Q&A code: the size of a file or a flat directory, a form-encoded body
 * built from a map, and lenient parsing of ints and JSON fields that returns defaults instead of
 * throwing. WendaMonitorHelper combines the last two to read err_no and err_tips from a response.
 */
package com.ss.android.wenda.utils;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.retrofit2.mime.FormUrlEncodedTypedOutput;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.util.ToolUtils;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class WendaUtils {

    /**
     * For a directory, sums only its direct readable children, without descending into
     * subdirectories; a missing or unreadable path gives 0.
     */
    public static long getFileSize(File file) {
        long size = 0;
        if (file != null && file.exists()) {

            if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children != null) {
                    for (File f : children) {
                        if (f != null && f.exists() && f.canRead()) {
                            size += f.length();
                        }
                    }
                }
            }
            else if (file.isFile() && file.canRead()) {
                size = file.length();
            }
        }
        return size;
    }

    /**
     * A null map yields an empty form body; fields are added in the map's iteration order.
     */
    public static FormUrlEncodedTypedOutput toFormData(Map<String, String> map) {
        FormUrlEncodedTypedOutput typedOutput = new FormUrlEncodedTypedOutput();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                typedOutput.addField(entry.getKey(), entry.getValue());
            }
        }
        return typedOutput;
    }

    /**
     * Null, empty or unparsable text such as "12a" returns defaultValue, and any exception from
     * parsing is caught.
     */
    public static int parseIntOrDefault(String json, int defaultValue) {
        try {
            return (json == null || json.length() == 0) ? defaultValue : Integer.parseInt(json);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Empty input, malformed JSON or an absent tag all give "", since optString defaults to an
     * empty string.
     */
    public static String getJsonString(String json, String tag) {
        String result = "";
        if (StringUtils.isEmpty(json) || StringUtils.isEmpty(tag)) {
            return result;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(json);
                result = jsonObject.optString(tag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Built once, during class initialization, from the application cache path with "/wendaCache/"
     * appended.
     */
    private static String WENDA_CACHE_DIR = ToolUtils.getCacheDirPath(AbsApplication.getInst()) + "/wendaCache/";
}
