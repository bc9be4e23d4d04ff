/*
 * Wraps SharedPreferences as a key-value store grouped by category. The typed getters read
 * synchronously, while every putter queues its write onto one background thread. Each call
 * resolves its file through getPrefs and its stored key through buildKey, and both change once
 * PrefsMigrator reports that migration is done: all categories then share main_app_settings and
 * keys gain the category's prefix. The overloads without a category pass null, which always maps
 * to main_app_settings with the key left unchanged.
 */
package com.ss.android.newmedia.helper.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ss.android.newmedia.NewMediaApplication;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppPreferences {

	private static AppPreferences getInstance;
	
	/**
	 * Lazily creates the single instance; synchronized so two threads calling it first cannot
	 * build two instances.
	 */
	public static synchronized AppPreferences getInstance() {
		if (getInstance == null)
			getInstance = new AppPreferences();
		
		return getInstance;
	}
	
	/**
	 * One worker thread runs the queued writes in submission order, so a later put for a key
	 * always lands after an earlier one. A get issued right after a put may still see the old
	 * value until the queued commit has run.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	private AppPreferences(){
	}
	
	/**
	 * Picks the backing file: a null or empty category, or any category once migration is done,
	 * gives main_app_settings; otherwise the category name itself is the file name.
	 */
	private SharedPreferences getPrefs(String category) {
		if(TextUtils.isEmpty(category) || PrefsMigrator.isMigrated()) {
			category = "main_app_settings";
		}
		return NewMediaApplication.getInst().getSharedPreferences(category, Context.MODE_PRIVATE);
	}

	private SharedPreferences.Editor getEditor(String category)
	{
		return getPrefs(category).edit();
	}
	
	/**
	 * A null category reads main_app_settings with the key passed through unchanged.
	 */
	public boolean getBoolean(String key, boolean defaultValue)
	{
		return getBoolean(null, key, defaultValue);
	}
	
	public void putBoolean(String key, final boolean value)
	{
		putBoolean(null, key, value);
	}

	public boolean getBoolean(String category, String key, boolean defaultValue)
	{
		return getPrefs(category).getBoolean(buildKey(category, key), defaultValue);
	}
	
	/**
	 * Returns at once; the value is written and committed on the executor thread, and the file and
	 * key are resolved when the task runs, not when the call is made.
	 */
	public void putBoolean(final String category, final String key, final boolean value)
	{
		executor.submit(new Runnable(){
			@Override
			public void run() {
				SharedPreferences.Editor editor = getEditor(category);
				if(editor != null) {
					editor.putBoolean(buildKey(category, key), value);
					editor.commit();
				}

			}
		});
	}

	public long getLong(String key, long defaultValue)
	{
		return getLong(null, key, defaultValue);
	}
	
	public void putLong(String key, final long value)
	{
		putLong(null, key, value);
	}

	public long getLong(String category, String key, long defaultValue)
	{
		return getPrefs(category).getLong(buildKey(category, key), defaultValue);
	}

	public void putLong(final String category, final String key, final long value)
	{
		executor.submit(new Runnable(){
			@Override
			public void run() {
				SharedPreferences.Editor editor = getEditor(category);
				if(editor != null) {
					editor.putLong(buildKey(category, key), value);
					editor.commit();
				}
			}
		});
	}

	public int getInt(String key, int defaultValue)
	{
		return getInt(null, key, defaultValue);
	}
	
	public void putInt(String key, final int value)
	{
		putInt(null, key, value);
	}

	public int getInt(String category, String key, int defaultValue)
	{
		return getPrefs(category).getInt(buildKey(category, key), defaultValue);
	}

	public void putInt(final String category, final String key, final int value)
	{
		executor.submit(new Runnable(){
			@Override
			public void run() {
				SharedPreferences.Editor editor = getEditor(category);
				if(editor != null) {
					editor.putInt(buildKey(category, key), value);
					editor.commit();
				}
			}
		});
	}

	public String getString(String key, String defaultValue)
	{
		return getString(null, key, defaultValue);
	}
	
	public void putString(String key, String value)
	{
		putString(null, key, value);
	}

	public String getString(String category, String key, String defaultValue)
	{
		return getPrefs(category).getString(buildKey(category, key), defaultValue);
	}
	
	public void putString(final String category, final String key, final String value)
	{
		executor.submit(new Runnable(){
			@Override
			public void run() {
				SharedPreferences.Editor editor = getEditor(category);
				if(editor != null) {
					editor.putString(buildKey(category, key), value);
					editor.commit();
				}
			}
		});
	}
	
	/**
	 * Writes every entry through one editor and one commit. Entries whose value is not a String,
	 * Integer, Boolean, Long or Float are skipped. The map is read when the task runs, so changes
	 * made to it after this call can still be written.
	 */
	public void putAll(final String category, final Map<String, Object> values)
	{
		// Nothing is queued for a null or empty map.
		if (values == null || values.isEmpty())
			return;

		executor.submit(new Runnable(){
			@Override
			public void run() {
				SharedPreferences.Editor editor = getEditor(category);
				if(editor != null){
					for (Map.Entry<String, Object> keyValue : values.entrySet()) {
						final String key = buildKey(category, keyValue.getKey());
						Object value = keyValue.getValue();
						if (value instanceof String)
							editor.putString(key, (String)value);
						else if (value instanceof Integer)
							editor.putInt(key, (Integer)value);
						else if (value instanceof Boolean)
							editor.putBoolean(key, (Boolean)value);
						else if (value instanceof Long)
							editor.putLong(key, (Long)value);
						else if (value instanceof Float)
							editor.putFloat(key, (Float)value);
					}
					editor.commit();
				}
			}
		});
	}

	public boolean contains(String key)
	{
		return contains(null, key);
	}

	public boolean contains(String category, String key)
	{
		return getPrefs(category).contains(buildKey(category, key));
	}

	/**
	 * Maps a caller key to the stored key. After migration, category "hotword" with key "q" gives
	 * "hot@q", and key "a@b" stays "a@b" because it already holds an "@". Before migration, or for
	 * a category with no prefix or an empty one such as "category", the key comes back unchanged.
	 */
	public static String buildKey(String category,  String key)
	{
		if(TextUtils.isEmpty(key) || key.contains("@")) {
			return key;
		}
		else if(!PrefsMigrator.isMigrated() || TextUtils.isEmpty(PrefsMigrator.prefixMap.get(category))) {
			return key;
		}
		else {
			return PrefsMigrator.prefixMap.get(category) + key;
		}
	}

	public void remove(String key)
	{
		remove(null, key);
	}

	/**
	 * Queued like the putters, so a contains call made right after this one may still report the
	 * key.
	 */
	public void remove(final String category, final String key)
	{
		executor.submit(new Runnable(){
			@Override
			public void run() {
				SharedPreferences.Editor editor = getEditor(category);
				if(editor != null) {
					editor.remove(buildKey(category, key));
					editor.commit();
				}
			}
		});
	}
}
