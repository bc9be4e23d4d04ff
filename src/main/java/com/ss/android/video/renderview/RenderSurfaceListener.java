package com.ss.android.video.renderview;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

/**
 * What a render view tells its owner about its surface, for either kind of view.
 */
public interface RenderSurfaceListener {
    void surfaceCreated(SurfaceHolder holder);

    void surfaceChanged(SurfaceHolder holder, int format, int width, int height);

    void surfaceDestroyed(SurfaceHolder holder);

    void surfaceTextureCreated(SurfaceTexture surface, int width, int height);

    void surfaceTextureSizeChanged(SurfaceTexture surface, int width, int height);

    boolean surfaceTextureDestroyed(SurfaceTexture surface);

    void surfaceTextureUpdated(SurfaceTexture surface);
}
