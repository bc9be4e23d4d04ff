/*
 * Mutable static front and back ids; the recorder passes one minus the chosen id to the encoder.
 */
package com.ss.android.media.recorder;

public class CameraIds extends RecorderFlags {
    public static int frontCameraId = 0;
    public static int backCameraId = 1;
}
