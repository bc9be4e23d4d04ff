// Stand-in for the commerce SDK's adapter that the ad service loads from a plugin dex: started with the app's key, it opens its links in the app's browser.
package com.ss.android.dex.party.e;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.article.dex.DexPartyAdapter;
import com.ss.android.newmedia.activity.browser.BrowserActivity;

public class a implements DexPartyAdapter {
    private Application mApplication;
    private String mAppKey;

    @Override
    public void init(Application application, String appKey, String keySecret) {
        mApplication = application;
        mAppKey = appKey;
    }

    /**
     * Nothing opens before the SDK is started with a key.
     */
    @Override
    public void openUrl(String url, String extras) {
        if (mAppKey == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(mApplication, BrowserActivity.class);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mApplication.startActivity(intent);
    }
}
