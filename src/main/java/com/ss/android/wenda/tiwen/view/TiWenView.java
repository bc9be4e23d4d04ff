/*
 * Contract the presenter uses to read typed title and content, and to report image upload results,
 * failures and whether submission tasks are queued.
 */
package com.ss.android.wenda.tiwen.view;

import com.bytedance.frameworks.base.mvp.MvpView;
import com.ss.android.wenda.base.CancellableTask;

public interface TiWenView extends MvpView {
    String getTitleText();

    String getContentText();

    void onImageUploaded(String imageurl, String imageMd5, int errorCode);

    void setSubmitting(boolean hasTask);

    void onUploadFailed(CancellableTask task, String imagePath, Throwable e);
}
