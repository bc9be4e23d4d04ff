/*
 * MVP view contract for the message list, declaring nothing beyond MvpView.
 */
package com.ss.android.wenda.message.cell;

import com.bytedance.frameworks.base.mvp.MvpView;

public interface MsgListView extends MvpView {
}
