/*
 * A Serializable holder of image attachments, built by MediaAttachmentList.getImageAttachmentList.
 */
package com.ss.android.media.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The image attachments of a selection, in the order picked.
 */
public class ImageAttachmentList implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ArrayList<ImageAttachment> imageAttachments;

    public ImageAttachmentList(List<ImageAttachment> imageAttachments) {
        // The constructor copies the passed list, so later changes to that list do not show here.
        // getImageAttachments hands out this internal copy.
        this.imageAttachments = new ArrayList<>(imageAttachments);
    }

    public int size() {
        return imageAttachments.size();
    }

    public List<ImageAttachment> getImageAttachments() {
        return imageAttachments;
    }
}
