package com.ss.android.newmedia.message;

import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.image.BaseImageManager;
import com.ss.android.image.loader.AlertImageLoader;

/**
 * Loads the images of the lock-screen push card, decoded to the card's image size.
 */
public class LockScreenImageLoader extends AlertImageLoader {

    public LockScreenImageLoader(Context context, TaskInfo taskInfo, int memoryCacheCount, int maxQueue, int threadCount,
                                 BaseImageManager imageManager, int maxWidth, int maxHeight) {
        super(context, taskInfo, memoryCacheCount, maxQueue, threadCount, imageManager, maxWidth, maxHeight);
    }
}
