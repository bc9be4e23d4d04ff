package com.ss.android.article.base.feature.shrink.extend;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.article.base.feature.app.schema.AdsAppActivity;

/**
 * Optional launch features kept outside the base: a launch that carries a content link (the
 * splash then opens that link instead of the main screen), the Google ad SDK and the device
 * manager registration. Neither SDK is part of this build, so those two do nothing.
 */
public class ArticleBaseExtendManager {
    private static final ArticleBaseExtendManager sInstance = new ArticleBaseExtendManager();

    public static ArticleBaseExtendManager getInstance() {
        return sInstance;
    }

    public void initGoogleAdSdk(Activity activity) {
    }

    public void registDeviceManager(Activity activity) {
    }

    /**
     * True when the launch intent carries a link with a scheme.
     */
    public boolean hasDetailInfo(Activity activity) {
        Uri uri = activity != null && activity.getIntent() != null ? activity.getIntent().getData() : null;
        return uri != null && !TextUtils.isEmpty(uri.getScheme());
    }

    /**
     * The intent that opens the launch link through the scheme router, or null without one.
     */
    public Intent getJumpIntent(Activity activity) {
        if (!hasDetailInfo(activity)) {
            return null;
        }
        Intent intent = new Intent(activity, AdsAppActivity.class);
        intent.setData(activity.getIntent().getData());
        return intent;
    }
}
