package com.ss.android.video.newvideo.observer;

/**
 * Marker interface for observers held by {@link ObserverRegistry}.
 */
public interface Observer {

}
