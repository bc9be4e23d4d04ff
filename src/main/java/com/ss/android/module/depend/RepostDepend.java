/*
 * Contract for reposting a RepostModel. It can open the repost screen with an extra JSON bundle,
 * or run doRepost from an activity, which reports through RepostResultCallback and returns a
 * RepostStartCallback.
 */
package com.ss.android.module.depend;

import android.app.Activity;
import android.content.Context;

import com.ss.android.module.exposed.publish.RepostModel;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public interface RepostDepend {

    interface RepostResultCallback {
        void onSuccess();

        void onFinished(boolean success, Throwable throwable);
    }

    interface RepostStartCallback {
        void onStarted();
    }

    void startRepostActivity(Context context, RepostModel repostModel, JSONObject bundle);

    RepostStartCallback doRepost(Activity activity, @NotNull RepostModel repostModel, RepostDepend.RepostResultCallback resultCallback);

}
