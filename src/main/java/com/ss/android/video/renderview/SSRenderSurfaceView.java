/*
 * A SurfaceView that registers itself as its own holder callback and passes each surface lifecycle
 * event and each window visibility change on to listeners set later. Events that arrive while the
 * matching listener is null are dropped, so a surface created before setSurfaceListener is never
 * reported.
 */
package com.ss.android.video.renderview;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SSRenderSurfaceView extends SurfaceView implements RenderView, SurfaceHolder.Callback {
    private RenderSurfaceListener mSurfaceListener;
    private WindowVisibilityListener mWindowVisibilityListener;

    public SSRenderSurfaceView(Context context) {
        super(context);
        // Registering here, rather than when a listener is set, means holder events reach this
        // view from the start; the listener field is only read when an event arrives, so it can be
        // swapped at any time.
        getHolder().addCallback(this);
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
    public void surfaceCreated(SurfaceHolder holder) {
        if (mSurfaceListener != null) {
            mSurfaceListener.surfaceCreated(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mSurfaceListener != null) {
            mSurfaceListener.surfaceChanged(holder, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mSurfaceListener != null) {
            mSurfaceListener.surfaceDestroyed(holder);
        }
    }
}
