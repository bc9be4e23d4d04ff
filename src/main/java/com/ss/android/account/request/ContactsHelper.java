/*
 * Holds two static helpers for contacts. One opens the upload prompt screen by class name. The
 * other maps a cached hash to a contact name using a file in app-private storage. The file is read
 * once, on the first lookup, and kept in a static map for the rest of the process.
 */
package com.ss.android.account.request;

import android.app.Activity;
import android.content.Context;

import com.bytedance.common.utility.Logger;
import com.ss.android.account.helper.ActivityHelper;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

public class ContactsHelper {

    public static void openUploadPrompt(Activity activity) {
        if (activity == null) {
            return;
        }

        // Uses the application context rather than the passed activity to build the launch.
        ActivityHelper.ActivityStarter starter = ActivityHelper.ActivityStarter.from(activity.getApplicationContext());
        starter.setClassName("com.ss.android.article.base.feature.user.social.UploadContactsPromptActivity").start();
    }

    private static volatile Map<String, String> hashNames;

    /**
     * Each line is split at its first space, so "ab12 Some Name" maps "ab12" to "Some Name". Lines
     * without a space are skipped. A missing file leaves the map empty, and lookups then return
     * "".
     */
    private static void loadHashes(Context context) {
        hashNames = new LinkedHashMap<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.openFileInput("cached_mobile_hash")));
            String line;
            while ((line = reader.readLine()) != null) {

                String[] pair = line.split(" ", 2);
                if (pair.length == 2) {
                    hashNames.put(pair[0], pair[1]);
                    if (Logger.debug()) {
                        Logger.d("ContactsHelper", "read hash: " + pair[0] + ", name: " + pair[1]);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // no cached hashes yet
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * hashNames is reset nowhere, so a file written after the first lookup is not seen. Unknown
     * hashes give "", never null.
     */
    public static String lookupName(Context context, String hash) {
        if (hashNames == null) {
            loadHashes(context);
        }

        String name = hashNames.get(hash);
        if (name != null) {
            return name;
        }

        return "";
    }

}
