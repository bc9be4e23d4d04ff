package com.ss.android.common.util;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

public class MultiProcessFileUtils {
    private static final String SSIDS_FILE = "ssids.dat";

    public static synchronized void saveSSIDs(Context context, Map<String, String> ssids) {
        if (context == null || ssids == null) {
            return;
        }
        File file = new File(context.getFilesDir(), SSIDS_FILE);
        File tmp = new File(context.getFilesDir(), SSIDS_FILE + ".tmp");
        OutputStream out = null;
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, String> entry : ssids.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
            out = new FileOutputStream(tmp);
            out.write(json.toString().getBytes("UTF-8"));
            out.close();
            out = null;
            tmp.renameTo(file);
        } catch (Exception ignored) {
        } finally {
            MiscUtils.safeClose(out);
        }
    }

    public static synchronized void getSSIDs(Context context, Map<String, String> ssids) {
        if (context == null || ssids == null) {
            return;
        }
        File file = new File(context.getFilesDir(), SSIDS_FILE);
        if (!file.isFile()) {
            return;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            JSONObject json = new JSONObject(new String(data, 0, off, "UTF-8"));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                ssids.put(key, json.optString(key));
            }
        } catch (Exception ignored) {
        } finally {
            MiscUtils.safeClose(in);
        }
    }
}
