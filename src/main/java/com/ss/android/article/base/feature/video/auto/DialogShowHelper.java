/*
 * Process-wide tracker of open dialogs keyed by tag objects. Feed code asks whether any dialog is
 * shown, and removing the last one fires RESHOW_END_COVER through CallbackCenter.
 */
package com.ss.android.article.base.feature.video.auto;

import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.common.callback.CallbackCenter;

import java.util.WeakHashMap;

/**
 * Dialog显示的工具类
 * 
 */
public class DialogShowHelper {
    private static DialogShowHelper helper;
    /**
     * Used as a set: values are always null, and keys are held weakly, so a tag that is
     * garbage-collected drops out without removeDialog being called.
     */
    private WeakHashMap<Object, Object> mDialogMap = new WeakHashMap<Object, Object>();

    /**
     * Feed Dialog 状态弹出工具类
     */
    public static DialogShowHelper getInst() {
        if (helper == null) {
            synchronized (DialogShowHelper.class) {
                if (helper == null) {
                    helper = new DialogShowHelper();
                }
            }
        }
        return helper;
    }

    private DialogShowHelper() {
    }

    /**
     * list中Dialog所在的tag 判断当前是否有Dialog显示
     */
    public boolean isDlgShow() {
        return mDialogMap.size() != 0;
    }

    /**
     * 添加当前显示的Dlg
     * 
     * @param tag 添加的tag
     */
    public void addDialog(Object tag) {

        if (mDialogMap != null) {
            mDialogMap.put(tag, null);
        }
    }

    /**
     * 移除当前显示的dialog 并通知删除 Feed中最后一个视频调整为自动播放结束页展示
     */
    public void removeDialog(Object tag) {
        if (mDialogMap != null) {
            mDialogMap.remove(tag);
        }

        // Fires whenever the map is empty after the call, including when the removed tag was never
        // added.
        if (mDialogMap.size() == 0) {
            CallbackCenter.notifyCallback(IVideoController.RESHOW_END_COVER);
        }

    }
}
