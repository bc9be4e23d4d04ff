/*
 * Parses strings into Long or JSONObject, returning fallbacks instead of throwing, and trims
 * surrounding whitespace.
 */
package com.bytedance.article.common.utils;

import com.bytedance.common.utility.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StringParseUtils {
    /**
     * Empty or unparsable input, including values beyond the long range, yields 0.
     */
    public static Long parseLong(String longString) {
        if (StringUtils.isEmpty(longString)) {
            return 0L;
        }

        try {
            return Long.valueOf(longString);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Returns a new empty object instead of null for empty or malformed input, so callers cannot
     * tell those cases apart from "{}".
     */
    public static JSONObject parseJsonObject(String jsonString) {
        if (StringUtils.isEmpty(jsonString)) {
            return new JSONObject();
        }

        JSONObject jsonObjectContent;
        try {
            jsonObjectContent = new JSONObject(jsonString);
        } catch (JSONException e) {
            jsonObjectContent = new JSONObject();
        }
        return jsonObjectContent;
    }

    /**
     * Strips leading and trailing characters at or below ' '. For example, " ab " becomes "ab".
     * Returns the same instance when nothing is trimmed, and a null argument throws
     * NullPointerException.
     */
    public static String trimWhitespace(String orig) {
        int start = 0, length = orig.length();

        // also trims the ideographic (full-width) space
        while ((start < length) && ((orig.charAt(start) <= ' ')
                || (orig.charAt(start) == '\u3000'))) {
            start++;
        }
        while ((start < length) && ((orig.charAt(length - 1) <= ' ')
                || (orig.charAt(length - 1) == '\u3000'))) {
            length--;
        }

        return ((start > 0) || (length < orig.length()))
                ? orig.substring(start, length) : orig;
    }
}
