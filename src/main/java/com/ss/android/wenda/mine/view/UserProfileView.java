/*
 * View contract for editing a profile: the presenter reports each avatar, name or description
 * update with a result flag and a show-tips flag, and asks the view for an AvatarUploader and
 * whether it is still valid.
 */
package com.ss.android.wenda.mine.view;

import android.net.Uri;

import com.bytedance.frameworks.base.mvp.MvpView;
import com.ss.android.account.request.AvatarUploader;

public interface UserProfileView extends MvpView {

    void enableSaveBtn(boolean enable);

    void initUserType(int userAuthType);

    void updateUserAvatar(boolean result, Uri imageUri, boolean showTips);

    void updateUserName(boolean result, String name, boolean showTips);

    void updateUserDesc(boolean result, String desc, boolean showTips);

    AvatarUploader getAccountHelper();

    boolean isViewValid();
}
