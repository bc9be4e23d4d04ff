/*
 * Forwards SurfaceHolder callbacks to a weakly held target, so the holder does not keep the target
 * reachable. Once the target is collected, each event is silently dropped.
 */
package com.ss.android.video;

import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;

import java.lang.ref.WeakReference;

public class WeakSurfaceCallback implements Callback {
    /**
     * getCallback returns null once the target has been collected.
     */
    private WeakReference<Callback> callbackRef;

    public WeakSurfaceCallback(Callback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

    public Callback getCallback() {
        return this.callbackRef.get();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Each event rereads the reference, because the target can be collected between events.
        Callback callback = this.callbackRef.get();
        if (callback != null) {
            callback.surfaceCreated(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Callback callback = this.callbackRef.get();
        if (callback != null) {
            callback.surfaceChanged(holder, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Callback callback = this.callbackRef.get();
        if (callback != null) {
            callback.surfaceDestroyed(holder);
        }
    }
}
