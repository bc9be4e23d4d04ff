// Stand-in for the maker's anti-spam SDK. Its server is not rebuilt: it keeps the estr key the
// client stores and takes the new one the client fetches.
package com.ss.android.common.applog;

import android.text.TextUtils;
import android.util.Log;

public class Anticheat {
    private static final Anticheat sInstance = new Anticheat();
    private IClient mClient;
    private volatile String mEstr;

    public static Anticheat inst() {
        return sInstance;
    }

    public synchronized void init(IClient client) {
        mClient = client;
        mEstr = client.readEstrFromSharedPreference();
        client.getEstrFromAPI();
    }

    public synchronized void onUpdateEstrFromApiSuccess(EstrBean bean) {
        if (bean == null || TextUtils.isEmpty(bean.getEstr())) {
            return;
        }
        mEstr = bean.getEstr();
        if (mClient != null) {
            mClient.writeEstrToSharedPreference(mEstr);
        }
    }

    public void onUpdateEstrFromApiFail(Exception e) {
        Log.w("Anticheat", "estr update failed: " + e.getMessage());
    }
}
