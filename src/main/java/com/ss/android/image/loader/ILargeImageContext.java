/*
 * Lets a host show a list of images large, starting at index position.
 */
package com.ss.android.image.loader;

import com.ss.android.image.model.ImageInfo;

import java.util.List;

public interface ILargeImageContext {
    void showLargeImage(List<ImageInfo> images, int position);
}
