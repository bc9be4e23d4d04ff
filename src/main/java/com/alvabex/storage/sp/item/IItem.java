/*
 * Contract for one typed preference entry, identified by a string key and a sync mode, whose value
 * moves between SharedPreferences, an editor, an ItemValue and JSON.
 */
package com.alvabex.storage.sp.item;

import android.content.SharedPreferences;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

public interface IItem<T> {
    @Retention(RetentionPolicy.SOURCE)
    @interface ValueSyncMode {
    }

    String getKey();

    int getSyncMode();

    void applyValue(com.alvabex.storage.sp.value.ItemValue value);

    void readFromPreferences(SharedPreferences preferences);

    void writeToEditor(SharedPreferences.Editor editor);

    boolean readFromJson(JSONObject json, SharedPreferences.Editor editor);

    boolean isKeyMatch(String key);
}
