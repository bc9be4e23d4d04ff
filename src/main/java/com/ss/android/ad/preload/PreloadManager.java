package com.ss.android.ad.preload;

/**
 * Keeps the ad pages waiting to be loaded ahead of time, at most 500, dropping the oldest.
 */
class PreloadManager {
    final PreloadTaskCache tasks = new PreloadTaskCache(this);
}
