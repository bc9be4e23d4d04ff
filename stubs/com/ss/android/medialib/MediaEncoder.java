// Stand-in for the maker's native video encoder (camera/video encoding is a host not rebuilt): it keeps the recorded segments' lengths by the clock and writes no frames.
package com.ss.android.medialib;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaEncoder {
    private static final MediaEncoder INSTANCE = new MediaEncoder();

    private final List<Integer> partDurations = new ArrayList<>();
    private long recordStart = -1;
    private int frames;

    public static MediaEncoder getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        partDurations.clear();
        recordStart = -1;
        frames = 0;
    }

    public synchronized void prepare(String workDir, int previewWidth, int previewHeight, int videoWidth,
                                     int videoHeight, int flags) {
        if (workDir != null) {
            new File(workDir).mkdirs();
        }
    }

    public synchronized void startRecording(int rotation, int cameraFacing) {
        if (recordStart < 0) {
            recordStart = System.currentTimeMillis();
        }
    }

    public synchronized void stopRecording() {
        if (recordStart >= 0) {
            partDurations.add((int) (System.currentTimeMillis() - recordStart));
            recordStart = -1;
        }
    }

    /**
     * Drops the last segment; 0 when one was dropped, -1 when there was none.
     */
    public synchronized int deleteLastPart() {
        if (partDurations.isEmpty()) {
            return -1;
        }
        partDurations.remove(partDurations.size() - 1);
        return 0;
    }

    /**
     * The recorded length in ms, the running segment included.
     */
    public synchronized int getDuration(String outputPath) {
        int total = 0;
        for (int duration : partDurations) {
            total += duration;
        }
        if (recordStart >= 0) {
            total += (int) (System.currentTimeMillis() - recordStart);
        }
        return total;
    }

    /**
     * Joins the segments into the output file; 0 on success.
     */
    public synchronized int concat(String outputPath) {
        if (partDurations.isEmpty() || outputPath == null) {
            return -1;
        }
        File output = new File(outputPath);
        try {
            File parent = output.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            return output.exists() || output.createNewFile() ? 0 : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    public synchronized void onFrame(byte[] data) {
        if (recordStart >= 0) {
            frames++;
        }
    }

    public synchronized int encodeVideo(int y, int u, double v) {
        return 0;
    }

    public synchronized int encodeAudio(byte[] data, int size) {
        return 0;
    }

    public synchronized int getEncodedFrames() {
        return frames;
    }

    public synchronized void release() {
        recordStart = -1;
    }
}
