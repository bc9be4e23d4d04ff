/*
 * A Serializable holder of video attachments, built by MediaAttachmentList.getVideoAttachmentList.
 * Outside code can read only its size.
 */
package com.ss.android.media.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The video attachments of a selection, in the order picked.
 */
public class VideoAttachmentList implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ArrayList<VideoAttachment> videoAttachments;

    public VideoAttachmentList(List<VideoAttachment> videoAttachments) {
        // The passed list is copied, so later changes to it do not show here.
        this.videoAttachments = new ArrayList<>(videoAttachments);
    }

    public int size() {
        return videoAttachments.size();
    }
}
