/*
 * Records one impression of an item, with an optional named long extra and int extra.
 */
package com.ss.android.action.impression;

public interface ImpressionRecorder {

    void impress(int type, String id, String value,
                 String key, long longValue,
                 String intKey, int intValue);
}
