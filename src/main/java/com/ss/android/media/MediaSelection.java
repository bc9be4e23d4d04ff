/*
 * Keeps one process-wide list of picked attachments. An image or video is added only when no entry
 * has the same path, and removal drops every entry with a path. Images are wrapped as attachments
 * of their display path; videos are stored as given.
 */
package com.ss.android.media;

import com.ss.android.media.image.AlbumHelper;
import com.ss.android.media.model.ImageAttachment;
import com.ss.android.media.model.MediaAttachment;
import com.ss.android.media.model.MediaAttachmentList;
import com.ss.android.media.model.VideoAttachment;

import java.util.Iterator;

/**
 * The current pick, shared by the chooser grid and its preview. A path is picked at most once.
 */
public class MediaSelection {
    private static final MediaSelection INSTANCE = new MediaSelection();

    /**
     * Handed out as the same list object, so changes made by callers show up here.
     */
    private final MediaAttachmentList mediaAttachmentList = new MediaAttachmentList();

    public static MediaSelection getInstance() {
        return INSTANCE;
    }

    public MediaAttachmentList getMediaAttachmentList() {
        return mediaAttachmentList;
    }

    public void addImageInfo(AlbumHelper.ImageInfo imageInfo) {
        if (imageInfo != null && !contains(imageInfo.getShowImagePath())) {
            mediaAttachmentList.getMediaAttachments().add(new ImageAttachment(imageInfo.getShowImagePath()));
        }
    }

    public void addVideoAttachment(VideoAttachment videoAttachment) {
        if (videoAttachment != null && !contains(videoAttachment.getAttachmentPath())) {
            mediaAttachmentList.getMediaAttachments().add(videoAttachment);
        }
    }

    public void removeAttachment(String path) {
        // Removing through the iterator drops each matching entry during the walk without a
        // ConcurrentModificationException.
        Iterator<MediaAttachment> iterator = mediaAttachmentList.getMediaAttachments().iterator();
        while (iterator.hasNext()) {
            String attachmentPath = iterator.next().getAttachmentPath();
            if (attachmentPath != null && attachmentPath.equals(path)) {
                iterator.remove();
            }
        }
    }

    public void clearAttachments() {
        mediaAttachmentList.getMediaAttachments().clear();
    }

    /**
     * Linear scan; entries with a null path are skipped, and a null argument never matches.
     */
    private boolean contains(String path) {
        for (MediaAttachment attachment : mediaAttachmentList.getMediaAttachments()) {
            if (attachment.getAttachmentPath() != null && attachment.getAttachmentPath().equals(path)) {
                return true;
            }
        }
        return false;
    }
}
