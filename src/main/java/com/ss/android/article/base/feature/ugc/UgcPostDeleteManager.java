/*
 * A process-wide singleton that passes post-deletion events to one weakly held listener.
 * setListener replaces any earlier listener, and notifyPostDeleted drops the event when no
 * listener is set or it has been garbage-collected.
 */
package com.ss.android.article.base.feature.ugc;

import com.ss.android.common.callback.CallbackCenter;

import java.lang.ref.WeakReference;

public class UgcPostDeleteManager {
    private static UgcPostDeleteManager instance;
    public static final CallbackCenter.TYPE POST_DELETE_TYPE =
            new CallbackCenter.TYPE("UGC_POST_DELETE_CALLBACK");
    /**
     * Held weakly, so the manager does not keep the listener alive.
     */
    private WeakReference<PostDeleteListener> listenerRef;

    private UgcPostDeleteManager() {

    }

    public static UgcPostDeleteManager getInstance() {
        // Created lazily; the inner check stops two threads that both saw null from each creating
        // an instance.
        if (instance == null) {
            synchronized (UgcPostDeleteManager.class) {
                if (instance == null) {
                    instance = new UgcPostDeleteManager();
                }
            }
        }
        return instance;
    }

    /**
     * 设置监听对象
     */
    public void setListener(PostDeleteListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * 通知帖子已经删除
     */
    public void notifyPostDeleted(long postId, int flag) {
        // Reads the field once into a local, so a concurrent setListener cannot swap it between
        // the null check and the get.
        WeakReference<PostDeleteListener> ref = listenerRef;
        PostDeleteListener listener = ref != null ? ref.get() : null;
        if (listener != null) {
            listener.onPostDeleted(postId, flag);
        }
    }

    /**
     * 帖子删除监听
     */
    public interface PostDeleteListener{
        void onPostDeleted(long postId, int type);
    }
}
