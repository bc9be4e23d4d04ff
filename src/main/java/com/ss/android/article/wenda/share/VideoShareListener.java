/*
 * Reacts to the end of video playback: onShare opens the common share dialog with the stored share
 * info and event name, and onReplay returns false. The activity is held through a weak reference,
 * so this listener does not keep it alive.
 */
package com.ss.android.article.wenda.share;

import android.app.Activity;

import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.wenda.utils.CommonShareUtil;
import com.ss.android.wenda.api.entity.common.ShareInfo;

import java.lang.ref.WeakReference;

public class VideoShareListener implements IVideoController.IPlayCompleteListener {

    private WeakReference<Activity> mActivity;

    private ShareInfo mShareInfo;

    private String mEventName;

    public VideoShareListener(Activity activity, ShareInfo shareInfo, String eventName) {
        mActivity = new WeakReference<>(activity);
        this.mShareInfo = shareInfo;
        mEventName = eventName;
    }

    @Override
    public void onShare() {
        showShareDialog();
    }

    @Override
    public boolean onReplay() {
        return false;
    }

    /**
     * Does nothing once the activity has been collected. The dialog gets no extra JSON.
     */
    private void showShareDialog() {
        if (mActivity != null && mActivity.get() != null) {
            CommonShareUtil.showDialog(mActivity.get(), mShareInfo, mEventName, null);
        }
    }
}
