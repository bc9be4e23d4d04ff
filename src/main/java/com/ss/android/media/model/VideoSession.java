package com.ss.android.media.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One recording: its output file (folder + name + ".mp4"), frame size and recorded segments.
 */
public class VideoSession {
    private final String path;
    private final List<VideoPart> parts = new ArrayList<>();
    private int videoWidth;
    private int videoHeight;

    public VideoSession(String fileName, String directory) {
        this.path = directory + File.separator + fileName + ".mp4";
    }

    public String getPath() {
        return path;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    /**
     * Starts a new segment, recording from now.
     */
    public VideoPart addPart() {
        VideoPart part = new VideoPart();
        part.recording = true;
        part.startTime = System.currentTimeMillis();
        parts.add(part);
        return part;
    }

    public VideoPart getLastPart() {
        return parts.isEmpty() ? null : parts.get(parts.size() - 1);
    }

    public List<VideoPart> getParts() {
        return parts;
    }

    public int getPartCount() {
        return parts.size();
    }

    /**
     * Drops the segment; its frames live in the encoder, which deletes them itself.
     */
    public void removePart(VideoPart part, boolean deleteFile) {
        parts.remove(part);
    }
}
