/*
 * Keeps a process-wide set of blocked host names and answers whether a URL's host is in it. The
 * set is read from hijack.json in the app's files directory, one trimmed, non-blank line per
 * entry. The lazily built single instance restores the last saved url from preferences and loads
 * the file at construction. updateBlackList stores new config JSON, throttles itself through
 * isUpdateDue and hands a download request for hijack_temp.json to HijackDownloadCallback.
 * installDownloaded later renames the finished file to hijack.json and reloads it. The static lock
 * makes file reads and the delete-and-rename step exclude each other.
 */
package com.bytedance.hijack;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.bytedance.frameworks.baselib.network.dispatcher.IRequest;
import com.bytedance.frameworks.baselib.network.dispatcher.c;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.json.JSONObject;

public class HijackBlacklistManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile HijackBlacklistManager instance;
    private static Context appContext;
    /**
     * Concurrent set because isBlocked can read while loadBlackList clears and refills it on
     * another thread.
     */
    private ConcurrentSkipListSet<String> blackList =  new ConcurrentSkipListSet<>();
    private boolean initialized;
    /**
     * Restored from preferences at construction and replaced by updateBlackList; null when no url
     * is known.
     */
    private volatile String url;
    /**
     * Guards hijack.json so a read never interleaves with the delete and rename in
     * installDownloaded.
     */
    private static final Object lock = new Object();

    private HijackBlacklistManager(Context context) {
        if (initialized) {
            return;
        }
        appContext = context.getApplicationContext();
        SharedPreferences sp = appContext.getSharedPreferences("hijack_html_black_list_table", Context.MODE_PRIVATE);
        // Holds the whole config JSON saved by updateBlackList; only its "url" key is read back
        // here.
        String listInfo = sp.getString("hijack_black_list_info", null);
        if (!TextUtils.isEmpty(listInfo)) {
            // Malformed saved JSON is ignored, leaving url null.
            try {
                JSONObject listInfoObj = new JSONObject(listInfo);
                url = listInfoObj.optString("url", null);
            } catch (Throwable e) {
            }
        }
        // Loads any list already on disk, so earlier downloads take effect before a new update
        // arrives.
        startLoading();
        initialized = true;
    }

    /**
     * The context is used only by the call that creates the instance; later calls ignore it.
     */
    public static HijackBlacklistManager getInstance(Context context) {
        if (instance == null) {
            synchronized(HijackBlacklistManager.class) {
                if (instance == null) {
                    instance = new HijackBlacklistManager(context);
                }
            }
        }
        return instance;
    }

    private void startLoading() {
        new c("hijack black", IRequest.Priority.NORMAL) {
            @Override
            public void run() {
                loadBlackList();
            }
        }.start();
    }

    /**
     * Returns null until getInstance has run once; HijackDownloadCallback checks for that.
     */
    public static HijackBlacklistManager getExistingInstance() {
        return instance;
    }

    public boolean isBlocked(String url) {
        String host;
        if (TextUtils.isEmpty(url) || !URLUtil.isNetworkUrl(url)) {
            return false;
        }
        if (blackList == null) {
            return false;
        }
        host = Uri.parse(url).getHost();
        if (blackList.contains(host)) {
            return true;
        }
        return false;
    }

    public void updateBlackList(JSONObject object) {
        if (object == null || object.length() <= 0) {
            return;
        }

        try {
            // Runs before any work and records the time when it passes, so a later failure in this
            // method still uses up the six-hour window.
            if (!isUpdateDue()) {
                return;
            }

            url = object.optString("url", null);

            SharedPreferences sp = appContext.getSharedPreferences("hijack_html_black_list_table", Context.MODE_PRIVATE);
            // Persisted so the constructor can recover url on the next launch.
            sp.edit().putString("hijack_black_list_info", object.toString()).apply();
            // The builder gets the blacklist directory, the name hijack_temp.json, 2097152 (2 ×
            // 1024 × 1024), url and false.
            com.ss.android.saveu.b.a_2 request = new com.ss.android.saveu.b.a_2.a_3().c(getBlackListPath()).b("hijack_temp.json").a(2097152).a(url).a(false).a();

            HijackDownloadCallback callback = HijackDownloadCallback.create(appContext);
            callback.a(request);
        } catch (Throwable e) {

        }
    }

    // Allows an update at most once every six hours and records the time when it does.
    boolean isUpdateDue() {
        // Uses the "csp_rule" preferences file, separate from the table that stores the list
        // config.
        SharedPreferences sp = appContext.getSharedPreferences("csp_rule", Context.MODE_PRIVATE);
        long last = sp.getLong("last_block_list_update", 0);
        long timestamp = System.currentTimeMillis();
        // 6 × 60 × 60 × 1000 = 21,600,000 ms, which fits in an int. On first use last is 0, so the
        // check passes.
        if (timestamp - last > 6 * 60 * 60 * 1000) {
            sp.edit().putLong("last_block_list_update", timestamp).apply();
            return true;
        }

        return false;
    }

    private String getBlackListPath() {
        try {
            // The directory is only named here, not created.
            File dir = new File(appContext.getFilesDir(), "hijckBlacklist");
            return dir.getPath();
        } catch (Exception e) {
            return null;
        }
    }

    // Replaces hijack.json with the downloaded file and reloads the list.
    public void installDownloaded(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        boolean renamed = false;
        try {
            synchronized(lock) {
                String dirPath = getBlackListPath();
                if (TextUtils.isEmpty(dirPath)) {
                    return;
                }

                File file = new File(dirPath, "hijack.json");
                // Starts true so a missing hijack.json goes straight to the rename. If an existing
                // one cannot be deleted, the downloaded file stays and the list is unchanged.
                boolean deleted = true;
                if (file.exists()) {
                    deleted = file.delete();

                }
                if (deleted) {
                    File downloadFile = new File(dirPath, name);
                    renamed = downloadFile.renameTo(new File(dirPath, "hijack.json"));
                }
            }

            if (renamed) {
                // Runs after the lock is released; loadBlackList takes the lock itself.
                loadBlackList();
            }
        } catch (Throwable e) {

        }
    }

    private void loadBlackList() {
        try {
            // Built in a local set so blackList changes only after the whole file has been read.
            Set<String> list = new HashSet<>();
            synchronized (lock) {
                File file = new File(getBlackListPath(), "hijack.json");
                // With no file yet, the current in-memory list is kept.
                if (file == null || !file.exists()) {
                    return;
                }

                String line;
                InputStreamReader reader = new InputStreamReader(new FileInputStream(file));
                BufferedReader bufferedReader = new BufferedReader(reader);
                try {
                    int count = 0;
                    // Blank lines count toward the cap too, so in a 10,005-line file only entries
                    // from the first 10,000 lines are kept.
                    int maxCount = 10000;
                    while (null != (line = bufferedReader.readLine())) {
                        if (count < maxCount) {
                            count++;
                            // Trimmed so "  example.com " is stored as "example.com", matching
                            // what Uri.getHost returns.
                            line = line.trim();
                            if (!TextUtils.isEmpty(line)) {
                                list.add(line);
                            }
                        } else {
                            break;
                        }
                    }
                } finally {
                    reader.close();
                }
            }

            // A file with no usable lines keeps the previous list instead of emptying it.
            if (!list.isEmpty()) {
                blackList.clear();
                blackList.addAll(list);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
