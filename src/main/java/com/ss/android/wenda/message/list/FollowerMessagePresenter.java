/*
 * Presents the follower list of the user whose id arrives as the other_uid extra, loaded through
 * FollowersListLoader. onCreate registers with FollowManager and passes that id to the loader, and
 * onDestroy unregisters. When a follow action finishes, onUserActionDone finds the matching cell,
 * updates its follow_status and redraws that one row. It extends ListPresenter directly rather
 * than BaseMessagePresenter, so it declares onDataLoaded, resetData and getTips itself.
 */
package com.ss.android.wenda.message.list;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.account.follow.FollowManager;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.cell.PositionCallback;
import com.ss.android.article.wenda.list.presenter.ListMvpView;
import com.ss.android.article.wenda.list.presenter.ListPresenter;
import com.ss.android.wenda.api.entity.SimpleCursorResponse;
import com.ss.android.wenda.api.entity.common.Tips;
import com.ss.android.wenda.api.entity.message.FollowerCell;
import com.ss.android.wenda.api.entity.message.MsgFollowerResponse;
import com.ss.android.wenda.api.page.PageList;
import com.ss.android.wenda.message.FollowersListLoader;
import com.ss.android.wenda.message.MessageLogger;
import com.ss.android.wenda.message.cell.FollowerCellItem;

import java.util.ArrayList;
import java.util.List;

public class FollowerMessagePresenter
        extends ListPresenter<ListMvpView, SimpleCursorResponse<MsgFollowerResponse, FollowerCell>, FollowerCell>
        implements FollowManager.UserActionListener {
    /**
     * Read from the extras in onCreate and given both to the loader and to every FollowerCellItem.
     */
    private String otherUid;
    private PositionCallback listener = new PositionCallback() {
        @Override
        public void onPosition(int position) {
            if (FollowerMessagePresenter.this.hasMvpView()) {
                FollowerMessagePresenter.this.getMvpView().onDataChanged(position, 1);
            }
        }
    };

    public FollowerMessagePresenter(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle extras, Bundle savedInstanceState) {
        super.onCreate(extras, savedInstanceState);
        FollowManager.getInstance(getContext()).addListener(this);
        // extras must not be null. The cast relies on createPageList returning a
        // FollowersListLoader, and pageModel must already exist at this point.
        otherUid = extras.getString("other_uid");
        ((FollowersListLoader) pageModel).setOtherUid(otherUid);
    }

    public void onDataLoaded(boolean firstPage, boolean fromCache) {
    }

    /**
     * No super method is called; it only clears the follower data held by MessageLogger.
     */
    public void resetData() {
        MessageLogger.setFollowerData(null);
    }

    @Override
    protected List<AdapterItem> createItems(boolean refresh, List<FollowerCell> list) {
        List<AdapterItem> items = new ArrayList<>();
        for (FollowerCell cell : list) {
            // One item per cell with nothing prepended, so a cell's index in pageModel is also its
            // row position, which onUserActionDone relies on.
            items.add(new FollowerCellItem(cell, listener, otherUid));
        }
        return items;
    }

    @Override
    protected PageList<SimpleCursorResponse<MsgFollowerResponse, FollowerCell>, FollowerCell> createPageModel() {
        return new FollowersListLoader();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FollowManager.getInstance(getContext()).removeListener(this);
    }

    public Tips getTips() {
        if (pageModel != null) {
            SimpleCursorResponse response = pageModel.getData();
            if (response != null && response.data != null) {
                return ((MsgFollowerResponse) response.data).tips;
            }
        }
        return null;
    }

    /**
     * Returns 0 both when nothing has loaded and when the response reports no anonymous followers.
     */
    public int getAnonymousFollowerCount() {
        if (pageModel != null) {
            SimpleCursorResponse response = pageModel.getData();
            if (response != null && response.data != null) {
                return ((MsgFollowerResponse) response.data).anonymous_follower_count;
            }
        }
        return 0;
    }

    @Override
    public void onUserActionDone(int error, int action, BaseUserRelation user) {
        // Only this error code together with a non-null user is handled; any other result is
        // ignored.
        if (user != null && error == 1009) {
            String userId = String.valueOf(user.mUserId);
            int position = -1;
            FollowerCell target = null;
            // Walks a copy of the items, counting positions from 0; if the match is the third
            // cell, position ends at 2. Cells with no user are passed over.
            for (FollowerCell cell : pageModel.copyItems()) {
                position++;
                if (cell != null && cell.user != null && StringUtils.equal(userId, cell.user.user_id)) {
                    target = cell;
                    break;
                }
            }
            // Without a match position has run to the last index, so returning here keeps an
            // unrelated row from being redrawn.
            if (target == null) {
                return;
            }
            // The status follows the relation now held by the user: 1 when following, 0 otherwise.
            target.follow_status = user.isFollowing() ? 1 : 0;
            if (hasMvpView()) {
                getMvpView().onDataChanged(position, 1);
            }
            return;
        }
    }

    @Override
    public void onUserLoaded(int error, BaseUserRelation user) {}
}
