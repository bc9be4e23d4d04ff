/*
 * A list view that can also show the add-friend card handed over by InviteFriendPresenter.
 */
package com.ss.android.wenda.invitation.view;

import com.ss.android.article.wenda.list.presenter.ListMvpView;
import com.ss.android.wenda.api.entity.Invitation.AddFriendCard;

public interface InviteFriendView extends ListMvpView {
    void showAddFriendCard(AddFriendCard card);
}
