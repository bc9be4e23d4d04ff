/*
 * Drives the preview lifecycle of a camera held by the shared CameraController singleton, leaving
 * display and parameter setup to subclasses. startPreview runs only when the controller allows it.
 * It sets display orientation, attaches the controller's surface, applies parameters and then
 * starts the preview. stopPreview takes the camera from the controller with detachCamera and
 * releases it. switchCamera stores the opposite-facing type and restarts the preview. CameraType
 * pairs each back type with the front type of the same photo or video kind.
 */
package com.ss.android.media.recorder;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.bytedance.common.utility.Logger;
import com.ss.android.media.CameraController;

public abstract class BaseCamera implements Camera.AutoFocusCallback {
    protected final String logTag = BaseCamera.class.getSimpleName();

    public static enum CameraType {
        CAPTURE_PHOTO_BACK {
            @Override
            public CameraType getNextCameraType() {
                return CAPTURE_PHOTO_FRONT;
            }
        }, CAPTURE_VIDEO_BACK {
            @Override
            public CameraType getNextCameraType() {
                return CAPTURE_VIDEO_FRONT;
            }
        }, CAPTURE_PHOTO_FRONT {
            @Override
            public CameraType getNextCameraType() {
                return CAPTURE_PHOTO_BACK;
            }
        }, CAPTURE_VIDEO_FRONT {
            @Override
            public CameraType getNextCameraType() {
                return CAPTURE_VIDEO_BACK;
            }
        };

        public abstract CameraType getNextCameraType();
    }

    public void setPreviewSurface(SurfaceHolder surfaceHolder) {
        // The controller receives this instance along with the holder.
        CameraController.getInstance().setPreviewSurface(surfaceHolder, this);
    }

    /**
     * The preview starts here only if the controller already has an open camera; otherwise only
     * the active flag changes.
     */
    public void startCamera() {
        CameraController.getInstance().setActive(true);
        if (CameraController.getInstance().isCameraOpened())
            startPreview();
    }

    public void stopCamera() {
        stopPreview();
        CameraController.getInstance().closeCamera();
    }

    /**
     * The previewing flag is set before any camera call. Any exception along the way is logged and
     * swallowed, so callers get no failure signal.
     */
    public void startPreview() {
        if (!CameraController.getInstance().canStartPreview())
            return;

        Logger.e(logTag, "startPreview");
        CameraController.getInstance().setPreviewing(true);

        try {
            Camera camera = CameraController.getInstance().getCamera();

            // Orientation and parameters are applied before camera.startPreview, because the
            // preview runs with whatever settings the camera holds when it starts.
            configureDisplay(camera);
            camera.setPreviewDisplay(CameraController.getInstance().getSurfaceHolder());
            applyPreviewParameters(camera);

            camera.startPreview();
            camera.cancelAutoFocus();
        } catch (Exception e) {
            String errorMessage = e != null ? e.getMessage() : "";
            Logger.e(logTag, "startPreview" + " fail :" + errorMessage);
        }
    }

    public void stopPreview() {
        try {
            if (!CameraController.getInstance().isPreviewing())
                return;

            CameraController.getInstance().setPreviewing(false);

            // The preview callback is cleared before stopping so no further frames reach the
            // subclass during shutdown; the camera is then released.
            Camera camera = CameraController.getInstance().detachCamera();

            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(logTag, "catch stopPreview", e);
        }
    }

    /**
     * The argument is the current type. For example, CAPTURE_VIDEO_BACK stores
     * CAPTURE_VIDEO_FRONT, and the preview is then stopped and started again.
     */
    public void switchCamera(CameraType _cameraType) {
        CameraController.getInstance().setCameraType(_cameraType.getNextCameraType());

        stopPreview();
        startPreview();
    }

    /**
     * Focus results are ignored.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }

    /**
     * Called inside startPreview before the surface is attached.
     */
    protected abstract void configureDisplay(Camera camera);

    /**
     * Called inside startPreview after the surface is attached and before the camera preview
     * starts.
     */
    protected abstract void applyPreviewParameters(Camera camera);
}
