/*
 * Full-screen, screen-on host activity for a single VideoCaptureFragment that gets the launching
 * intent's extras as its arguments. After recreation, the fragment already in the layout container
 * is found and reused rather than adding another. The back key goes to the fragment's exit
 * confirmation instead of finishing the activity.
 */
package com.ss.android.media.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.bytedance.router.annotation.RouteUri;
import com.ss.android.media.R;
import com.ss.android.newmedia.activity.SSActivity;

@RouteUri
public class VideoCaptureActivity extends SSActivity {

    private VideoCaptureFragment captureFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are set before super.onCreate and setContentView, so they apply before the
        // content is laid out.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.mediamaker_base_layout);

        if (savedInstanceState != null) {
            captureFragment = (VideoCaptureFragment) getSupportFragmentManager().findFragmentById(R.id.mediamaker_base_layout);
        }
        if (captureFragment == null) {
            initFragment();
            // commitAllowingStateLoss lets the transaction proceed even after state has been
            // saved, at the risk of it being lost on restore.
            getSupportFragmentManager().beginTransaction().replace(R.id.mediamaker_base_layout, captureFragment).commitAllowingStateLoss();
        }
    }

    private void initFragment() {
        Intent intent = getIntent();
        captureFragment = new VideoCaptureFragment();
        if (intent != null) {
            captureFragment.setArguments(intent.getExtras());
        }
    }

    @Override
    public void onBackPressed() {
        if (captureFragment != null) {
            captureFragment.confirmExit();
        }
    }
}
