/*
 * Contract ProfileFragment implements: progress, avatar display and picker dialog, name prefill,
 * confirm dialog and toasts. startActivityForResult has the same signature as Fragment's own
 * method.
 */
package com.ss.android.account.v2.view;

import android.content.Intent;

import com.bytedance.frameworks.base.mvp.MvpView;
import com.ss.android.image.Image;

import java.io.File;

public interface ProfileView extends MvpView {

    void showProgress();

    void showAvatar(Image image);

    void startActivityForResult(Intent intent, int requestCode);

    void showAvatarDialog(File file);

    void fillUserName(String nickname);

    void showConfirmDialog(String next_platform, boolean isModified);

    void hideProgress();

    void showToast(String content);
}
