package com.ss.android.image;

import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;

/**
 * The avatar loader of a user list (placeholder, shared task, image manager, size, border). It
 * follows the list's lifecycle; destroy cancels the shared task, so no load outlives the list.
 */
public class AvatarLoader {
    private final TaskInfo mTaskInfo;
    private boolean mStopped;

    public AvatarLoader(int placeholderRes, TaskInfo taskInfo, BaseImageManager imageManager, int size,
                        boolean square, int border, boolean round) {
        mTaskInfo = taskInfo;
    }

    public void resume() {
        mStopped = false;
    }

    public void stop() {
        mStopped = true;
    }

    public void destroy() {
        mStopped = true;
        if (mTaskInfo != null) {
            mTaskInfo.setCanceled();
        }
    }
}
