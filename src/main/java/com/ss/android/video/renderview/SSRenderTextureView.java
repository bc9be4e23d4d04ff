/*
 * A TextureView that is its own SurfaceTextureListener and relays the texture lifecycle to a
 * RenderSurfaceListener, and window visibility changes to a separate listener, each only when set.
 * It has no SurfaceHolder, so the texture reaches the owner through surfaceTextureCreated instead.
 */
package com.ss.android.video.renderview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.TextureView;

public class SSRenderTextureView extends TextureView implements RenderView, TextureView.SurfaceTextureListener {
    private RenderSurfaceListener mSurfaceListener;
    private WindowVisibilityListener mWindowVisibilityListener;

    public SSRenderTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    @Override
    public SurfaceHolder getHolder() {
        // Null is the texture-view answer of the RenderView contract; the holder-based callbacks
        // of RenderSurfaceListener are never called from this class.
        return null;
    }

    @Override
    public void setSurfaceListener(RenderSurfaceListener listener) {
        mSurfaceListener = listener;
    }

    @Override
    public void setWindowVisibilityChangedListener(WindowVisibilityListener listener) {
        mWindowVisibilityListener = listener;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (mWindowVisibilityListener != null) {
            mWindowVisibilityListener.onWindowVisibilityChanged(visibility);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mSurfaceListener != null) {
            mSurfaceListener.surfaceTextureCreated(surface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (mSurfaceListener != null) {
            mSurfaceListener.surfaceTextureSizeChanged(surface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // With no listener this returns true, which tells TextureView to release the
        // SurfaceTexture itself; with a listener its answer decides, and false leaves the release
        // to the listener.
        return mSurfaceListener == null || mSurfaceListener.surfaceTextureDestroyed(surface);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (mSurfaceListener != null) {
            mSurfaceListener.surfaceTextureUpdated(surface);
        }
    }
}
