// Stand-in for the maker's update SDK: runs a download request in the background and reports the finished file or the failure.
package com.ss.android.saveu.b;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.bytedance.ttnet.TTNetInit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class b_2 {
    private final Context mContext;

    /**
     * b: the file is in place; c: the download failed.
     */
    public interface a_2 {
        void b(com.ss.android.saveu.b.a_2 request);

        void c(com.ss.android.saveu.b.a_2 request);
    }

    public b_2(Context context) {
        mContext = context != null ? context.getApplicationContext() : null;
    }

    /**
     * The listener told of the outcome.
     */
    protected abstract a_2 a();

    /**
     * Prepares the target; true skips the download.
     */
    protected abstract boolean d(com.ss.android.saveu.b.a_2 request);

    /**
     * Starts the download on a background thread.
     */
    public void a(final com.ss.android.saveu.b.a_2 request) {
        if (request == null || TextUtils.isEmpty(request.a) || d(request)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                a_2 listener = a();
                if (download(request)) {
                    if (listener != null) {
                        listener.b(request);
                    }
                } else if (listener != null) {
                    listener.c(request);
                }
            }
        }, "saveu-download").start();
    }

    private boolean download(com.ss.android.saveu.b.a_2 request) {
        if (request.e && !isWifi()) {
            return false;
        }
        HttpURLConnection connection = null;
        File file = new File(request.d, request.c);
        try {
            File dir = new File(request.d);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            connection = (HttpURLConnection) new URL(TTNetInit.rewriteUrl(request.a)).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            long total = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    total += read;
                    if (request.b > 0 && total > request.b) {
                        throw new java.io.IOException("larger than " + request.b + " bytes");
                    }
                    out.write(buffer, 0, read);
                }
            }
            return true;
        } catch (Exception e) {
            file.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private boolean isWifi() {
        if (mContext == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
