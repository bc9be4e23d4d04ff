package com.bytedance.article.common.pinterface.playback;

/**
 * Marker interface.
 */
public interface PlaybackMarker {
}
