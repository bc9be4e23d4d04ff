package com.ss.android.wenda.invitation.view;

import com.bytedance.frameworks.base.mvp.MvpView;

public interface InviteUserTabView extends MvpView {
}
