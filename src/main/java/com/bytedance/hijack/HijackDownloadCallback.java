/*
 * Extends b_2 and returns itself from a() as the b_2.a_2 value, so one object carries the b, c and
 * d overrides for a request. Each override builds a File from request.d and request.c. b passes
 * request.c to HijackBlacklistManager.installDownloaded when that file exists. c and d delete it.
 */
package com.bytedance.hijack;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class HijackDownloadCallback extends com.ss.android.saveu.b.b_2 implements com.ss.android.saveu.b.b_2.a_2 {
    private Context context;

    /**
     * Each call makes a new instance; updateBlackList creates one per download.
     */
    public static HijackDownloadCallback create(Context context) {
        return new HijackDownloadCallback(context);
    }

    private HijackDownloadCallback(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void a(com.ss.android.saveu.b.a_2 request) {
        super.a(request);
    }

    @Override
    public void b(com.ss.android.saveu.b.a_2 request) {
        if (request == null || TextUtils.isEmpty(request.d) || TextUtils.isEmpty(request.c)) {
            return;
        }

        try {
            File file = new File(request.d, request.c);
            // installDownloaded looks for request.c in the manager's own blacklist directory, not
            // in request.d, so the two must point to the same place.
            if (file.exists()) {
                // Without a manager instance the file is left where it is.
                if (HijackBlacklistManager.getExistingInstance() != null) {
                    HijackBlacklistManager.getExistingInstance().installDownloaded(request.c);
                }
            } else {
                file.delete();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void c(com.ss.android.saveu.b.a_2 request) {
        // Both fields must be non-empty before any file is touched.
        if (request == null || TextUtils.isEmpty(request.d) || TextUtils.isEmpty(request.c)) {
            return;
        }

        try {
            File file = new File(request.d, request.c);
            if (file.exists()) {
                file.delete();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean d(com.ss.android.saveu.b.a_2 request) {
        // Returns true without touching files when the request or either field is null. Otherwise
        // it deletes any existing file and returns false.
        if (request == null || request.d == null || request.c == null) {
            return true;
        }

        try {
            File file = new File(request.d, request.c);
            if (file != null && file.exists()) {
                file.delete();
            }
        } catch (Throwable e) {

        }

        return false;
    }

    @Override
    protected com.ss.android.saveu.b.b_2.a_2 a() {
        return this;
    }
}
