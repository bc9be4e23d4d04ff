package com.ss.android.newmedia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bytedance.common.utility.DigestUtils;
import com.ss.android.image.BaseImageManager;

import java.io.File;

/**
 * Shows the splash ad image, which must already be in the image cache (under the MD5 of its URL):
 * the splash waits for nothing to download.
 */
public class SplashAdManager {
    private static SplashAdManager sInstance;

    private final BaseImageManager mImageManager;

    private SplashAdManager(Context context) {
        mImageManager = BaseImageManager.getInstance(context.getApplicationContext());
    }

    public static synchronized SplashAdManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SplashAdManager(context);
        }
        return sInstance;
    }

    /**
     * Puts the cached image of url into splashView and shows the banner; false when the image is
     * not cached or can't be decoded.
     */
    public boolean showSplashImage(Activity activity, String url, ImageView bannerView, ImageView splashView) {
        if (activity == null || splashView == null || TextUtils.isEmpty(url)) {
            return false;
        }
        String key = DigestUtils.md5Hex(url);
        File file = new File(mImageManager.getImagePath(key));
        if (!file.isFile()) {
            file = new File(mImageManager.getInternalImagePath(key));
        }
        if (!file.isFile()) {
            return false;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            return false;
        }
        splashView.setImageBitmap(bitmap);
        splashView.setVisibility(View.VISIBLE);
        if (bannerView != null) {
            bannerView.setVisibility(View.VISIBLE);
        }
        return true;
    }
}
