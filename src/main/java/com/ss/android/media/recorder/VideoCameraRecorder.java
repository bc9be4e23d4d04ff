/*
 * Records video in parts from the camera preview through the MediaEncoder singleton. Starting the
 * preview via BaseCamera calls configureDisplay and applyPreviewParameters. These pick the video
 * and preview sizes, register four reusable NV21 frame buffers and prepare the encoder. Each
 * preview frame is then passed to the encoder and its buffer handed back to the camera.
 * createSession must come before startRecording, which begins a new part; stopRecording closes
 * that part and stores its duration. deleteLastPart, restoreRemovedParts and concatSegments edit
 * and join the session's parts.
 */
package com.ss.android.media.recorder;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.ss.android.media.CameraController;
import com.ss.android.media.MediaConfig;
import com.ss.android.media.camera.CameraUtils;
import com.ss.android.media.util.MediaFileUtils;
import com.ss.android.media.model.VideoPart;
import com.ss.android.media.model.VideoSession;
import com.ss.android.medialib.MediaEncoder;
import org.libsdl.app.a_2;
import org.libsdl.app.b_2;

import java.io.File;
import java.util.List;

public class VideoCameraRecorder extends BaseCamera
        implements Camera.PreviewCallback, a_2 {
    /**
     * Told the chosen preview size only when an exact video size match was found.
     */
    private SizeListener sizeListener;
    protected VideoSession session;
    protected final String className = VideoCameraRecorder.class.getSimpleName();

    /**
     * 视频宽度
     */
    private int videoWidth = 480;
    private int videoHeight = 480;

    /**
     * 预览帧宽度
     */
    private int previewWidth = videoHeight;
    /**
     * Together with previewWidth, this starts as a copy of the default 480 video size.
     * setVideoSize leaves both unchanged, so only setPreviewSize alters them.
     */
    private int previewHeight = videoWidth;

    /**
     * 相机参数
     */
    protected Camera.Parameters cameraParameters = null;
    /**
     * 支持的预览尺寸
     */
    protected List<Camera.Size> supportedPreviewSizes;
    /**
     * 实际指定的extractedVideoSize
     */
    private Camera.Size videoSize;
    /**
     * 实际指定的预览尺寸
     */
    private Camera.Size previewSize;
    /**
     * 记录当前的显示方向
     */
    private int displayOrientation;
    /**
     * 是否录制标志
     */
    protected volatile boolean isRecordingFlag;
    /**
     * 当前拍摄的模式
     */
    private int captureMode = 0;

    private boolean ready = false;
    private MediaEncoder encoder;
    private b_2 helper;

    /**
     * Encoder and helper are set up eagerly. Each new instance puts the shared controller on the
     * back video camera, whatever type it held before.
     */
    public VideoCameraRecorder(Context context, int captureMode) throws UnsatisfiedLinkError {
        encoder = MediaEncoder.getInstance();
        encoder.init();
        helper = new b_2(this);
        helper.a();

        CameraController.getInstance().setCameraType(CameraType.CAPTURE_VIDEO_BACK);
        this.captureMode = captureMode;
    }

    /**
     * Takes effect at the next applyPreviewParameters, which matches videoWidth against the
     * supported sizes; a running preview keeps its current sizes.
     */
    public void setVideoSize(int width, int height) {
        Logger.d(className, "setVideoSize: " + width + "*" + height);
        videoWidth = width;
        videoHeight = height;
    }

    public void setPreviewSize(int width, int height) {
        Logger.d(className, "setVideoPreviewSize: " + width + "*" + height);
        previewWidth = width;
        previewHeight = height;
    }

    /**
     * 创建会话
     *
     * @return 会话Session
     */
    public VideoSession createSession(String fileName, String path) {
        // A null or empty path, or a directory that cannot be recreated, leaves the previous
        // session in place and returns it. The directory is emptied and deleted before being
        // recreated, so earlier files at that path are lost.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file != null) {
                MediaFileUtils.clearDirectory(file);
                MediaFileUtils.deleteFile(file);
                file.mkdirs();
                if (MediaFileUtils.isValidDirectory(file)) {
                    session = new VideoSession(fileName, path);
                }
            }
        }
        return session;
    }

    public VideoSession getSession() {
        return session;
    }

    /**
     * When a size is missing, debug builds throw, while release builds skip preparing and
     * startRecording later refuses with IllegalStateException.
     */
    private void initEncoder() {
        if (videoSize == null || previewSize == null) {
            String error = "video size initial fail.";
            if (Logger.debug()) {
                throw new IllegalArgumentException(error);
            } else {
                return;
            }
        }
        // The encoder gets the work directory, the chosen preview dimensions and the matched video
        // dimensions, in that order.
        encoder.prepare(
                MediaConfig.workDir, getPreviewWidth(), getPreviewHeight(), videoSize.width, videoSize.height,
                0);
    }

    /**
     * 开始录制
     */
    public void startRecording() {
        if (isRecording()) {
            return;
        }
        // Without both sizes initEncoder left the encoder unprepared, so nothing could be recorded.
        if (videoSize == null || previewSize == null) {
            throw new IllegalStateException("video size initial fail.");
        }
        // Without a session nothing happens and isRecording stays false, so createSession must be
        // called first.
        if (session != null) {
            session.setVideoSize(videoWidth, videoHeight);
            //根据是否前置摄像头决定传给编码器的参数
            boolean isFrontCamera =
                    CameraUtils.isFrontCamera(CameraController.getInstance().getCameraId());
            int rotation;
            if (isFrontCamera) {
                rotation = CameraIds.frontCameraId;
            } else {
                rotation = CameraIds.backCameraId;
            }
            // A front camera gives 1 - 0 = 1 and a back camera gives 1 - 1 = 0. These are passed
            // along with the orientation saved by configureDisplay.
            encoder.startRecording(displayOrientation, 1 - rotation);
            helper.a(1.0);
            session.addPart();
            // The flag is set last, so isRecording reports true only once the encoder has started
            // and a new part exists.
            isRecordingFlag = true;
        }
    }

    /**
     * 结束录制
     */
    public void stopRecording() {
        if (!isRecording()) {
            return;
        }
        isRecordingFlag = false;
        encoder.stopRecording();
        helper.c();
        if (session != null) {
            VideoPart part = session.getLastPart();
            // Only an unfinished part is closed. Durations are wall-clock milliseconds: a start of
            // 1000 and an end of 4500 give a duration of 3500, with a cut range of 0 to 3500
            // covering the whole part.
            if (part != null && part.recording) {
                part.recording = false;
                part.endTime = System.currentTimeMillis();
                part.duration = (int) (part.endTime - part.startTime);
                part.cutStartTime = 0;
                part.cutEndTime = part.duration;
            }
        }
    }

    /**
     * Deletion takes two calls. The first marks the last part for removal and returns -1. The
     * second asks the encoder to drop it, and the part leaves the session only when the encoder
     * returns 0. Returns -1 with no session and 0 when there is no part.
     */
    public int deleteLastPart() {
        if (session == null) {
            return -1;
        }
        VideoPart part = session.getLastPart();
        if (part == null) {
            return 0;
        }
        if (!part.remove) {
            part.remove = true;
            return -1;
        }
        int dur = encoder.deleteLastPart();
        if (dur == 0) {
            session.removePart(part, false);
        }
        return dur;
    }

    /**
     * Clears the removal mark on every part, cancelling a pending first-step deletion; parts
     * already removed from the session are not brought back.
     */
    public void restoreRemovedParts() {
        if (session == null) {
            return;
        }
        List<VideoPart> parts = session.getParts();
        if (parts == null) {
            return;
        }
        for (VideoPart p : parts) {
            p.remove = false;
        }
    }

    /**
     * Joins the recorded parts into the session's output file; 0 on success.
     */
    public int concatSegments() {
        // Returns -1 when there is no session.
        if (session == null) {
            return -1;
        }
        return encoder.concat(session.getPath());
    }

    /**
     * Asks the encoder for the duration at the session path, so a session must exist before this
     * is called.
     */
    public int getVideoDuration() {
        return encoder.getDuration(session.getPath());
    }

    /**
     * 是否正在录制视频
     *
     * @return is true, 否则false
     */
    public boolean isRecording() {
        return isRecordingFlag;
    }

    /**
     * 切换摄像头
     */
    public void toggleCamera() {
        // Passes the current type; switchCamera flips it to the other-facing camera and restarts
        // the preview.
        switchCamera(CameraController.getInstance().getCameraType());
    }

    public int getPartCount() {
        if (session == null) {
            return 0;
        }
        return session.getPartCount();
    }

    public String getOutputPath() {
        if (session == null)
            return null;
        return session.getPath();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        encoder.onFrame(data);
        // The frame arrives in one of the buffers from setupPreviewBuffers. Handing it back keeps
        // the pool of four circulating, because with buffered callbacks the camera drops frames
        // when no buffer is queued.
        camera.addCallbackBuffer(data);
    }

    /**
     * release
     */
    public void release() {
        // Teardown runs in this order: encoder and helper first, then the work directory given to
        // encoder.prepare, then the listener, and the camera last via stopCamera.
        encoder.release();
        helper.b();
        MediaFileUtils.deletePath(MediaConfig.workDir);
        sizeListener = null;
        stopCamera();
    }

    @Override
    protected void configureDisplay(Camera camera) {
        int displayOrientation = CameraUtils.getDisplayOrientation(CameraController.getInstance().getCameraId());
        // From API level 10 the orientation computed for the current camera id is used, while
        // older versions use 90 degrees. The value is kept for startRecording.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            this.displayOrientation = displayOrientation;
            camera.setDisplayOrientation(displayOrientation);
        } else {
            this.displayOrientation = 90;
            camera.setDisplayOrientation(90);
        }
    }

    @Override
    protected void applyPreviewParameters(Camera camera) {
        cameraParameters = camera.getParameters();
        supportedPreviewSizes = cameraParameters.getSupportedPreviewSizes();
        // Returns null when no supported size matches exactly; the encoder then stays unprepared
        // below.
        videoSize = findMatchingSize(videoWidth, cameraParameters);

        if (videoSize != null) {
            // With the default width of 480 and a matched 640x480 size, height = 480 * 640 / 480 =
            // 640. Multiplying before dividing keeps integer precision, and findClosestSize then
            // looks near a 640:480 ratio.
            int height = previewWidth * videoSize.width / videoSize.height;
            previewSize = findClosestSize(cameraParameters.getSupportedPreviewSizes(), previewWidth,
                    height);
            if (sizeListener != null) {
                sizeListener.onPreviewSizeChanged(previewSize);
            }
        } else {
            // Without an exact video match, preview comes from the supported video sizes (or the
            // preview sizes when no separate video list exists), the listener is not told, and
            // videoSize stays null.
            List<Camera.Size> videoSizes = cameraParameters.getSupportedVideoSizes();
            previewSize = findClosestSize(videoSizes != null ? videoSizes : supportedPreviewSizes,
                    previewWidth, previewHeight);
        }

        Logger.d(className, "Preview width : " + getPreviewWidth() + ", height : " + getPreviewHeight());
        if (videoSize != null) {
            Logger.d(className, "Dest width : " + videoSize.width + ", height : " + videoSize.height);
        }

        cameraParameters.setWhiteBalance("auto");
        cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
        cameraParameters.setPreviewFormat(ImageFormat.NV21);

        CameraUtils.configureParameters(cameraParameters);

        camera.setParameters(cameraParameters);

        // NV21 frames need width * height * 3 / 2 bytes
        setupPreviewBuffers(camera, this, previewSize.width * previewSize.height * 3 / 2);
        // initEncoder runs last because it needs both videoSize and previewSize chosen above.
        CameraController.getInstance().getSurfaceHolder().setFixedSize(getPreviewWidth(), getPreviewHeight());
        initEncoder();
    }

    /**
     * Switches the camera to buffered callbacks and queues four buffers (i from 0 to 3) of bufSize
     * bytes, for example 460800 each for 640x480.
     */
    private void setupPreviewBuffers(Camera camera, Camera.PreviewCallback cb, int bufSize) {
        camera.setPreviewCallbackWithBuffer(cb);

        for (int i = 0; i <= 3; i++) {
            byte[] cb_buffer = new byte[bufSize];
            camera.addCallbackBuffer(cb_buffer);
        }
    }

    /**
     * Attempts to find a preview size that matches the provided outSize.
     *
     * @param outSize    The size to match.
     * @param parameters The camera parameters.
     * @return A matching size if found.
     */
    public Camera.Size findMatchingSize(
            final int outSize, final Camera.Parameters parameters) {
        List<Camera.Size> listPreview = parameters.getSupportedPreviewSizes();
        List<Camera.Size> listVideo = parameters.getSupportedVideoSizes();

        if (listPreview == null) {
            return null;
        }

        // retainAll narrows the preview list in place to sizes also listed for video; with no
        // video list, every preview size stays a candidate.
        if (listVideo != null)
            listPreview.retainAll(listVideo);

        // Only 480 (4:3) and 720 or 1080 (16:9) have a target ratio. Any other outSize keeps 0,
        // which no positive size matches, so null is returned.
        float iideal = 0.0f;
        switch (outSize) {
            case 480:
                iideal = 1.3333334f;
                break;
            case 720:
                iideal = 1.7777778f;
                break;
            case 1080:
                iideal = 1.7777778f;
                break;
        }

        for (Camera.Size sz : listPreview) {
            Logger.d(className, "supportedPreSize width : " + sz.width + ", height : " + sz.height);
            float ratio = iideal - (float) sz.width / sz.height;
            // Requires an exact float match of width / height plus a height equal to outSize, for
            // example 1280x720 for 720.
            if (Math.abs(ratio) == 0.0f) {
                if (outSize == sz.height) {
                    return sz;
                }
            }
        }

        return null;
    }

    /**
     * Attempts to find a size whose aspect ratio matches the provided width and
     * height. If no such size is found, it returns the size with the closest
     * height.
     */
    private Camera.Size findClosestSize(
            List<Camera.Size> listSize, int width, int height) {
        // The request's height / width is compared with each size's width / height, so a 480x640
        // request means 640:480, about 1.333.
        double floatRatio = (double) height / width;
        Camera.Size size = null;
        // A null list gives null, and an empty list also ends with null.
        if (listSize == null) {
            return size;
        }
        double diff = Double.MAX_VALUE;
        // The first pass keeps sizes within 0.1 of the ratio and picks the one whose height is
        // closest to the requested width.
        for (Camera.Size sz : listSize) {

            double cameraRatio = (double) sz.width / sz.height;

            if (Math.abs(cameraRatio - floatRatio) > 0.1d)
                continue;

            if (Math.abs(sz.height - width) < diff) {
                size = sz;
                diff = Math.abs(sz.height - width);
            }
        }

        // If no size passed the ratio filter, every size competes on the height nearest to the
        // requested height.
        if (size == null) {
            diff = Double.MAX_VALUE;
            for (Camera.Size sz : listSize) {
                if (Math.abs(sz.height - height) < diff) {
                    size = sz;
                    diff = Math.abs(sz.height - height);
                }
            }
        }

        return size;
    }

    /**
     * Both getters return 0 until applyPreviewParameters has chosen a preview size.
     */
    public int getPreviewWidth() {
        if (previewSize == null) {
            return 0;
        }
        return previewSize.width;
    }

    public int getPreviewHeight() {
        if (previewSize == null) {
            return 0;
        }
        return previewSize.height;
    }

    /**
     * The a overrides forward to encodeVideo and encodeAudio and return their results; r returns
     * the encoder's encoded frame count.
     */
    @Override
    public int a(int data_y, int data_u, double data_v) {
        return encoder.encodeVideo(data_y, data_u, data_v);
    }

    @Override
    public int a(byte[] output, int readSize) {
        return encoder.encodeAudio(output, readSize);
    }

    @Override
    public int r() {
        return encoder.getEncodedFrames();
    }

    /**
     * This is the only place ready becomes true; isReady reports it.
     */
    @Override
    public void s() {
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public void setSizeListener(SizeListener listener) {
        sizeListener = listener;
    }

    /**
     * The parameter name aside, applyPreviewParameters passes the chosen previewSize here.
     */
    public interface SizeListener {
        void onPreviewSizeChanged(Camera.Size extractedVideoSize);
    }
}
