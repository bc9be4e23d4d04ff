package com.ss.android.video.renderview;

import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

/**
 * The view a video is drawn on: a SurfaceView or a TextureView.
 */
public interface RenderView {
    /**
     * Every render view is itself the view.
     */
    default View getView() {
        return (View) this;
    }

    /**
     * The surface holder of a SurfaceView; null for a TextureView.
     */
    SurfaceHolder getHolder();

    void setSurfaceListener(RenderSurfaceListener listener);

    void setWindowVisibilityChangedListener(WindowVisibilityListener listener);

    default void setVideoSize(int width, int height) {
        View view = getView();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);
    }

    void setVisibility(int visibility);

    interface WindowVisibilityListener {
        void onWindowVisibilityChanged(int visibility);
    }
}
