/*
 * Keeps one process-wide camera and its state behind synchronized methods, so the camera, surface
 * and flags change only under the instance lock. openCamera is the single place a camera opens,
 * picking the first camera facing the way the type asks, else id 0. The previewing flag is only
 * recorded here; callers start and stop the preview and report it through setPreviewing.
 */
package com.ss.android.media;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.ss.android.media.recorder.BaseCamera;

/**
 * Owns the one open camera: which one (front or back, by type), the preview surface and the
 * preview state. The camera opens when a surface is set or the type changes while active.
 */
public class CameraController {
    private static final CameraController INSTANCE = new CameraController();

    private Camera camera;
    /**
     * Id of the camera last opened: -1 before any open, and kept after close.
     */
    private int cameraId = -1;
    private BaseCamera.CameraType cameraType = BaseCamera.CameraType.CAPTURE_VIDEO_BACK;
    private SurfaceHolder surfaceHolder;
    private boolean active;
    private boolean previewing;

    public static CameraController getInstance() {
        return INSTANCE;
    }

    public synchronized void setPreviewSurface(SurfaceHolder surfaceHolder, BaseCamera owner) {
        this.surfaceHolder = surfaceHolder;
        openCamera();
    }

    public synchronized SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    public synchronized void setActive(boolean active) {
        this.active = active;
        if (active) {
            openCamera();
        }
    }

    public synchronized boolean isCameraOpened() {
        return camera != null;
    }

    public synchronized Camera getCamera() {
        // Opens lazily only while active, so after closeCamera this returns null instead of
        // reopening.
        if (camera == null && active) {
            openCamera();
        }
        return camera;
    }

    public synchronized int getCameraId() {
        return cameraId;
    }

    public synchronized BaseCamera.CameraType getCameraType() {
        return cameraType;
    }

    public synchronized void setCameraType(BaseCamera.CameraType cameraType) {
        boolean wasFront = this.cameraType == BaseCamera.CameraType.CAPTURE_PHOTO_FRONT
                || this.cameraType == BaseCamera.CameraType.CAPTURE_VIDEO_FRONT;
        boolean front = cameraType == BaseCamera.CameraType.CAPTURE_PHOTO_FRONT
                || cameraType == BaseCamera.CameraType.CAPTURE_VIDEO_FRONT;
        this.cameraType = cameraType;
        // Photo and video types of one facing share a camera, so only a change of facing reopens
        // it.
        if (active && camera != null && wasFront != front) {
            Camera closing = camera;
            // Cleared before release because openCamera returns at once while a camera is set.
            camera = null;
            previewing = false;
            try {
                closing.release();
            } catch (RuntimeException ignored) {
            }
            openCamera();
        }
    }

    /**
     * A preview can start once there is a camera and a surface and no preview is running.
     */
    public synchronized boolean canStartPreview() {
        // Opens the camera whether or not the controller is active.
        if (camera == null) {
            openCamera();
        }
        return camera != null && surfaceHolder != null && !previewing;
    }

    public synchronized boolean isPreviewing() {
        return previewing;
    }

    public synchronized void setPreviewing(boolean previewing) {
        this.previewing = previewing;
    }

    /**
     * Hands the camera to the caller, who stops and releases it.
     */
    public synchronized Camera detachCamera() {
        // Active and previewing stay as they are; the next getCamera while active opens a new
        // camera.
        Camera detached = camera;
        camera = null;
        return detached;
    }

    public synchronized void closeCamera() {
        active = false;
        previewing = false;
        // State is reset before release, and a release that throws is ignored.
        Camera closing = camera;
        camera = null;
        if (closing != null) {
            try {
                closing.release();
            } catch (RuntimeException ignored) {
            }
        }
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        boolean front = cameraType == BaseCamera.CameraType.CAPTURE_PHOTO_FRONT
                || cameraType == BaseCamera.CameraType.CAPTURE_VIDEO_FRONT;
        int wanted = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        try {
            int count = Camera.getNumberOfCameras();
            for (int id = 0; id < count; id++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(id, info);
                if (info.facing == wanted) {
                    camera = Camera.open(id);
                    cameraId = id;
                    return;
                }
            }
            // With no camera facing the wanted way, camera 0 opens instead; with no cameras
            // nothing opens.
            if (count > 0) {
                camera = Camera.open(0);
                cameraId = 0;
            }
        } catch (RuntimeException e) {
            // Any info or open call that throws leaves camera null, which callers see.
            camera = null;
        }
    }
}
