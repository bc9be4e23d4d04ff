/*
 * A presenter for InviteUserTabView that adds nothing beyond passing the context to
 * AbsMvpPresenter.
 */
package com.ss.android.wenda.invitation.presenter;

import android.content.Context;

import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.ss.android.wenda.invitation.view.InviteUserTabView;

public class InviteUserTabPresenter extends AbsMvpPresenter<InviteUserTabView> {

    public InviteUserTabPresenter(Context context) {
        super(context);
    }
}
