/*
 * Implements the video module interface by choosing between two controller families. When AppData
 * reports the new framework enabled, it uses the newvideo controllers; otherwise it uses
 * VideoController. The flag is read on every call rather than cached, so controllers from both
 * families can coexist if it changes at runtime. Clearing the cache cancels pending preload tasks,
 * and the state queries read the shared PlaybackState.
 */
package com.ss.android.video;

import android.content.Context;
import android.view.ViewGroup;

import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.video.IMediaViewLayout;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.module.depend.IVideoDepend;
import com.ss.android.video.newvideo.NewBaseVideoController;
import com.ss.android.video.newvideo.NewBaseVideoController2;
import com.ss.android.video.newvideo.PlaybackState;
import com.ss.android.video.preload.PreloadManager;

import java.util.EnumSet;

/**
 * 视频模块接口具体实现
 */
public class VideoDependImpl implements IVideoDepend {

    @Override
    public void clearInstance() {
        if (AppData.getInstance().isVideoNewFrameworkEnabled()) {
            NewBaseVideoController2.clearInstance();
        } else {
            VideoController.releaseInstance();
        }
    }

    @Override
    public IVideoController getInst() {
        if (AppData.getInstance().isVideoNewFrameworkEnabled()) {
            return NewBaseVideoController2.getInstance();
        } else {
            return VideoController.getInstance();
        }
    }

    @Override
    public IVideoController createNew(Context context, ViewGroup parent, boolean saveScreenOn) {
        if (AppData.getInstance().isVideoNewFrameworkEnabled()) {
            return new NewBaseVideoController2(context, parent, saveScreenOn);
        } else {
            return new VideoController(context, parent, saveScreenOn);
        }
    }

    @Override
    public IVideoController createNew(Context context, ViewGroup parent, boolean logErrorToPlayer,
                                      EnumSet<IMediaViewLayout.CtrlFlag> ctrlFlag) {
        // This overload uses NewBaseVideoController, not NewBaseVideoController2, on the
        // new-framework side, and passes the control flags through unchanged.
        if (AppData.getInstance().isVideoNewFrameworkEnabled()) {
            return new NewBaseVideoController(context, parent, logErrorToPlayer, ctrlFlag);
        } else {
            return new VideoController(context, parent, logErrorToPlayer, ctrlFlag);
        }
    }

    @Override
    public void clearCache() {
        PreloadManager.getInstance().cancelPreloadTasks();
    }

    @Override
    public boolean isFullScreen() {
        return PlaybackState.getInstance().isPlaying();
    }

    @Override
    public boolean isPlaying() {
        return PlaybackState.getInstance().isPlaying();
    }
}
