package com.ss.android.image.loader;

import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.image.BaseImageManager;

/**
 * Loads full-size images for viewing (a page's large pictures); loading pauses with the screen.
 */
public class LargeImageLoader extends AlertImageLoader {

    public LargeImageLoader(Context context, TaskInfo taskInfo, int memoryCacheCount, int maxQueue, int threadCount,
                            BaseImageManager imageManager, int maxWidth, int maxHeight) {
        super(context, taskInfo, memoryCacheCount, maxQueue, threadCount, imageManager, maxWidth, maxHeight);
    }

    public void pause() {
        onPause();
    }
}
