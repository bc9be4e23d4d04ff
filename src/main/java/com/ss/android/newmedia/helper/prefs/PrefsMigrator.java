/*
 * Moves the entries of the separate preference files listed in prefixMap into main_app_settings
 * once, prefixing their keys, then empties and deletes the old files and records completion.
 * isMigrated caches that completion flag, and AppPreferences consults it to choose both file and
 * key form. Failed runs are counted, and migration stops being tried once the count passes three.
 */
package com.ss.android.newmedia.helper.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bytedance.common.utility.prefs.EditorUtils;
import com.ss.android.newmedia.NewMediaApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PrefsMigrator {
	private static Boolean migrated;
	private static String sharedPrefsDir = "shared_prefs";
	private static String xmlSuffix = ".xml";

	/**
	 * Maps each old file name to the prefix its keys get in main_app_settings; an empty prefix
	 * copies keys unchanged. AppPreferences.buildKey reads the same table, so both must stay in
	 * step.
	 */
	public static HashMap<String,String> prefixMap = new HashMap<String, String>();
	static {
		prefixMap.put("category", "");
		prefixMap.put("hotword", "hot@");
		prefixMap.put("promotion_config", "");
		prefixMap.put("sp_update_msg", "msg@");
		prefixMap.put("sp_update_notification", "not@");
	}

	public static void migrate() {
		if(isMigrated() || !canMigrate()) {
			return;
		}

		Iterator<String> it = prefixMap.keySet().iterator();

		SharedPreferences dbPref = NewMediaApplication.getInst().getSharedPreferences("main_app_settings",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor dbEditor = dbPref.edit();
		try {

			while(it.hasNext()) {

				String prefName = it.next();
				if(TextUtils.isEmpty(prefName)) {
					continue;
				}

				SharedPreferences prefs = NewMediaApplication.getInst().getSharedPreferences(prefName, Context.MODE_PRIVATE);

				Map<String,?> map =prefs.getAll();
				// A file with no entries is skipped and is not cleared.
				if(map == null || map.size() <= 0 ) {
					continue;
				}
				Set<String> keys = map.keySet();
				for(String key : keys) {
					Object object = map.get(key);
					// Example: entry "q" from file "sp_update_msg" is stored as "msg@q".
					if(!TextUtils.isEmpty(prefixMap.get(prefName))) {
						key = prefixMap.get(prefName) + key;
					}

					// Only Integer, Boolean, Float, Long and String values are copied; any other
					// value is dropped.
					if(object instanceof Integer) {
						dbEditor.putInt(key,(Integer) object);
					}
					else if(object instanceof Boolean) {
						dbEditor.putBoolean(key, (Boolean) object);
					}
					else if(object instanceof Float) {
						dbEditor.putFloat(key, (Float) object);
					}

					else if(object instanceof Long) {
						dbEditor.putLong(key, (Long) object);
					}

					else if(object instanceof String) {
						dbEditor.putString(key, (String) object);
					}
				}

				// Clears the old file asynchronously once its entries have been placed in the
				// pending editor.
				EditorUtils.apply(prefs.edit().clear());

			}
			// Set before the commit so that later calls in this process treat migration as done.
			migrated = true;

			dbEditor.commit();
			//在迁移完存储后，删除目录中以category为名字的xml
			for(String prefName : prefixMap.keySet()) {
				deleteOldPrefsFile(prefName);
			}

			// Persists the flag that isMigrated reads on later launches.
			dbEditor.putBoolean("",true);

			EditorUtils.apply(dbEditor);

		}
		catch (Exception e) {
			// The counter lives in main_app_settings, and canMigrate refuses once it exceeds
			// three. Counts 0 through 3 still allow a run, so at most four runs fail before
			// migration stops being tried.
			migrated = false;
			dbEditor.putInt("main@sp_migrate_count", dbPref.getInt("main@sp_migrate_count", 0) + 1);
			EditorUtils.apply(dbEditor);
		}
	}

	/**
	 * Builds the path as the parent of the app's files directory plus shared_prefs/<name>.xml and
	 * deletes that file if present. Returns quietly when the parent directory cannot be found.
	 */
	private static void deleteOldPrefsFile(String category) {
		if(TextUtils.isEmpty(category)) {
			return;
		}

		String parent_path = null;


		if(NewMediaApplication.getInst().getFilesDir() != null && NewMediaApplication.getInst().getFilesDir().getParentFile() != null) {
			parent_path = NewMediaApplication.getInst().getFilesDir().getParentFile().getAbsolutePath();
		}

		if(TextUtils.isEmpty(parent_path)) {
			return;
		}

		String path = parent_path + "/" + sharedPrefsDir + "/";

		File mFile = new File(path + category + xmlSuffix);
		if(mFile.exists()) {
			mFile.delete();
		}
	}

	/**
	 * Reads the stored flag only on first use, then returns the cached value, which migrate also
	 * updates.
	 */
	public static boolean isMigrated() {

		if(migrated == null) {
			SharedPreferences pref = NewMediaApplication.getInst().getSharedPreferences("main_app_settings",Context.MODE_PRIVATE);
			migrated  = pref.getBoolean("",false);
		}

		return migrated;
	}

	private static boolean canMigrate() {
		SharedPreferences dbPref = NewMediaApplication.getInst().getSharedPreferences("main_app_settings",
				Context.MODE_PRIVATE);

		int count = dbPref.getInt("main@sp_migrate_count", 0);

		if(count > 3)
		{
			return false;
		}


		return true;
	}
}
