package com.ss.android.media.model;

/**
 * One recorded segment: when it was recorded (ms), its length and cut range, and whether it is
 * still recording or marked for deletion.
 */
public class VideoPart {
    public boolean recording;
    public boolean remove;
    public long startTime;
    public long endTime;
    public int duration;
    public int cutStartTime;
    public int cutEndTime;
}
