package com.ss.android.video.renderview;

import android.view.SurfaceHolder;
import android.view.View;

/**
 * The view a video is drawn on: a SurfaceView or a TextureView.
 */
public interface RenderView {
    View getView();

    /**
     * The surface holder of a SurfaceView; null for a TextureView.
     */
    SurfaceHolder getHolder();

    void setSurfaceListener(RenderSurfaceListener listener);

    void setWindowVisibilityChangedListener(WindowVisibilityListener listener);

    void setVideoSize(int width, int height);

    void setVisibility(int visibility);

    interface WindowVisibilityListener {
        void onWindowVisibilityChanged(int visibility);
    }
}
