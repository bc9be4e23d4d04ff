package com.ss.android.media.model;

import java.io.Serializable;

/**
 * One picked image or video.
 */
public abstract class MediaAttachment implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The local path that stands for this attachment in the chooser.
     */
    public abstract String getAttachmentPath();
}
