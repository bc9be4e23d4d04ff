/*
 * Declares callbacks that receive loaded video data and an int of change flags.
 */
package com.ss.android.video.newvideo.player;

import com.ss.android.article.base.feature.video.VideoDataContainer;

public interface VideoDataCallback {
    void onDataLoaded(VideoDataContainer data);
    void onDataChanged(int flags);
}
