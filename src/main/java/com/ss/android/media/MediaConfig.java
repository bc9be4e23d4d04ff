package com.ss.android.media;

import android.os.Environment;

import java.io.File;

/**
 * Where recorded videos go: VIDEO_DIR holds the finished files, workDir the encoder's temporary
 * parts.
 */
public class MediaConfig {
    public static final String VIDEO_DIR = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "wenda" + File.separator + "video";
    public static String workDir = VIDEO_DIR + File.separator + "work";
}
