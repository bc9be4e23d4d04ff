package com.ss.android.media.image;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bytedance.router.annotation.RouteUri;
import com.ss.android.media.MediaSelection;

/**
 * Hosts the media chooser (route //mediamaker/chooser). The intent's extras are the fragment's
 * arguments; "gd_ext_json" is the extra event JSON the chooser's events carry.
 */
@RouteUri("//mediamaker/chooser")
public class MediaChooserActivity extends MediaMakerActivity {
    private MediaChooserFragment chooserFragment;
    private boolean restored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        restored = savedInstanceState != null;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        // each opening starts from an empty pick; the preview it opens shares it
        if (!restored) {
            MediaSelection.getInstance().clearAttachments();
        }
        chooserFragment = new MediaChooserFragment();
        return chooserFragment;
    }

    @Override
    public void onBackPressed() {
        if (chooserFragment != null) {
            chooserFragment.handleBack();
        } else {
            super.onBackPressed();
        }
    }

    public void finishChooser() {
        finish();
    }
}
