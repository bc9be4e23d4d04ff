/*
 * Contract for video controllers. getInst returns a shared controller, and createNew builds a
 * controller attached to a root view group, optionally with control flags. The remaining methods
 * clear the instance or cache, or report fullscreen and playback state.
 */
package com.ss.android.module.depend;

import android.content.Context;
import android.view.ViewGroup;

import com.ss.android.article.base.feature.video.IMediaViewLayout;
import com.ss.android.article.base.feature.video.IVideoController;

import java.util.EnumSet;

public interface IVideoDepend {

    int VIDEO_MINE = 1;
    int VIDEO_SPLASH = 3;

    IVideoController getInst();

    IVideoController createNew(Context context, ViewGroup root, boolean inListView);

    IVideoController createNew(Context context, ViewGroup root, boolean inListView,
                                                   EnumSet<IMediaViewLayout.CtrlFlag> flags);

    void clearInstance();

    void clearCache();

    boolean isFullScreen();

    boolean isPlaying();
}
