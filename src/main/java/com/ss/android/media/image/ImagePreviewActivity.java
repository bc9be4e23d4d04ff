package com.ss.android.media.image;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.bytedance.router.annotation.RouteUri;

/**
 * Hosts the image preview (route //mediamaker/imagepreview). The intent's extras are the
 * fragment's arguments; back hands the selection back as a cancel.
 */
@RouteUri("//mediamaker/imagepreview")
public class ImagePreviewActivity extends MediaMakerActivity {
    private ImagePreviewFragment previewFragment;

    @Override
    protected Fragment createFragment() {
        previewFragment = new ImagePreviewFragment();
        return previewFragment;
    }

    @Override
    public void onBackPressed() {
        if (previewFragment != null) {
            previewFragment.submitSelection();
        } else {
            super.onBackPressed();
        }
    }

    public void finishWithResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}
