/*
 * A presenter for MsgListView that adds nothing beyond passing the context to AbsMvpPresenter.
 */
package com.ss.android.wenda.message.list;

import android.content.Context;

import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.ss.android.wenda.message.cell.MsgListView;

public class MessagePresenter extends AbsMvpPresenter<MsgListView> {

    public MessagePresenter(Context context) {
        super(context);
    }
}
