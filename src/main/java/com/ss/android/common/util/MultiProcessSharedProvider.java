package com.ss.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings shared by all of the app's processes: one preferences file opened in multi-process
 * mode, so a value committed in one process is read back from disk by the others.
 */
public class MultiProcessSharedProvider {
    private static final String PREFS_NAME = "multi_process_config";

    private final SharedPreferences mPrefs;

    private MultiProcessSharedProvider(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    public static MultiProcessSharedProvider getMultiprocessShared(Context context) {
        return new MultiProcessSharedProvider(context);
    }

    public static Editor edit(Context context) {
        return getMultiprocessShared(context).edit();
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public Editor edit() {
        return new Editor(mPrefs.edit());
    }

    public static class Editor {
        private final SharedPreferences.Editor mEditor;

        Editor(SharedPreferences.Editor editor) {
            mEditor = editor;
        }

        public Editor putString(String key, String value) {
            mEditor.putString(key, value);
            return this;
        }

        public Editor putBoolean(String key, boolean value) {
            mEditor.putBoolean(key, value);
            return this;
        }

        public Editor putLong(String key, long value) {
            mEditor.putLong(key, value);
            return this;
        }

        public boolean commit() {
            return mEditor.commit();
        }

        public void apply() {
            mEditor.apply();
        }
    }
}
