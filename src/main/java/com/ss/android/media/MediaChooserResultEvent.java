package com.ss.android.media;

import java.util.ArrayList;

/**
 * Posted by the media chooser when the user confirms a selection; carries the chosen file paths.
 */
public class MediaChooserResultEvent {
    private final ArrayList<String> mImagePaths;

    public MediaChooserResultEvent(ArrayList<String> imagePaths) {
        mImagePaths = imagePaths;
    }

    public ArrayList<String> getImagePaths() {
        return mImagePaths;
    }
}
