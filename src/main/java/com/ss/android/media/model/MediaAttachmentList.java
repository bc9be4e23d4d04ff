/*
 * Keeps picked images and videos in one mutable list, which getMediaAttachments exposes directly
 * for adding and removing. The two typed getters filter this list by runtime type, keeping the
 * pick order. An attachment of any other subclass appears in neither typed list.
 */
package com.ss.android.media.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The picked images and videos, in the order picked; sent back to the caller as a Serializable
 * extra ("media_attachment_list").
 */
public class MediaAttachmentList implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ArrayList<MediaAttachment> mediaAttachments = new ArrayList<>();

    public int size() {
        return mediaAttachments.size();
    }

    public List<MediaAttachment> getMediaAttachments() {
        return mediaAttachments;
    }

    /**
     * Builds a fresh list on each call. For example, [image A, video B, image C] gives [A, C], and
     * an empty selection gives an empty list, not null.
     */
    public ImageAttachmentList getImageAttachmentList() {
        List<ImageAttachment> images = new ArrayList<>();
        for (MediaAttachment attachment : mediaAttachments) {
            if (attachment instanceof ImageAttachment) {
                images.add((ImageAttachment) attachment);
            }
        }
        return new ImageAttachmentList(images);
    }

    public VideoAttachmentList getVideoAttachmentList() {
        List<VideoAttachment> videos = new ArrayList<>();
        for (MediaAttachment attachment : mediaAttachments) {
            if (attachment instanceof VideoAttachment) {
                videos.add((VideoAttachment) attachment);
            }
        }
        return new VideoAttachmentList(videos);
    }
}
