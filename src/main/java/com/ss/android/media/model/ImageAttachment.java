package com.ss.android.media.model;

/**
 * A picked image: the path it was picked from, and the path of the picture to send (the same
 * file unless it was processed).
 */
public class ImageAttachment extends MediaAttachment {
    private static final long serialVersionUID = 1L;

    private String originImageUri;
    private String outPutPicPath;

    public ImageAttachment(String originImageUri) {
        this.originImageUri = originImageUri;
        this.outPutPicPath = originImageUri;
    }

    public String getOriginImageUri() {
        return originImageUri;
    }

    public String getOutPutPicPath() {
        return outPutPicPath;
    }

    @Override
    public String getAttachmentPath() {
        return originImageUri;
    }
}
