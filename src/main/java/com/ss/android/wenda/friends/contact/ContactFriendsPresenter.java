/*
 * Turns the pages of contact friends into list rows and keeps their follow state in step with
 * follow actions made anywhere in the app. The presenter listens to FollowManager from onCreate
 * until onDestroy. A follow result flips the matching user's is_following flag and redraws that
 * row. The rows share one impression manager, whose records are packed and saved on destroy. A
 * FollowedUserEvent goes out on destroy only if a follow succeeded meanwhile.
 */
package com.ss.android.wenda.friends.contact;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.article.common.impression.ImpressionCallback;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.account.follow.FollowManager;
import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.action.impression.ImpressionHelper;
import com.ss.android.article.base.feature.app.impression.TTImpressionManager;
import com.ss.android.article.common.bus.event.FollowedUserEvent;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.list.presenter.ListMvpView;
import com.ss.android.article.wenda.list.presenter.ListPresenter;
import com.ss.android.wenda.api.entity.SimpleListResponse;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.api.entity.friends.FriendUserCell;
import com.ss.android.wenda.api.entity.friends.FriendUserListResponse;
import com.ss.android.wenda.api.page.PageList;
import com.ss.android.wenda.friends.ContactFriendListLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录好友列表
 */
public class ContactFriendsPresenter extends ListPresenter<ListMvpView, SimpleListResponse<FriendUserListResponse, FriendUserCell>,
        FriendUserCell> implements FollowManager.UserActionListener {

    /**
     * Set once any follow succeeds on this screen and never cleared; onDestroy reads it to decide
     * whether to send FollowedUserEvent.
     */
    private boolean hasFollowed;

    /**
     * Created in onCreate and shared by every row createItems builds, so it must exist before the
     * first page is turned into items.
     */
    private TTImpressionManager impressionManager;

    private ImpressionCallback impressionCallback;

    public ContactFriendsPresenter(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle intent, Bundle savedInstanceState) {
        super.onCreate(intent, savedInstanceState);
        FollowManager.getInstance(getContext()).addListener(this);
        impressionManager = new TTImpressionManager();
        // Every row reports impressions under this one type and the name contact_friend_list.
        impressionCallback = new ImpressionCallback() {
            @Override
            public int getImpressionType() {
                return 19;
            }

            @Override
            public String getImpressionName() {
                return "contact_friend_list";
            }
        };
    }

    @Override
    protected PageList<SimpleListResponse<FriendUserListResponse, FriendUserCell>, FriendUserCell> createPageModel() {
        return new ContactFriendListLoader();
    }

    @Override
    protected List<AdapterItem> createItems(boolean forward, List<FriendUserCell> data) {
        List<AdapterItem> cells = new ArrayList<>();
        if (CollectionUtils.isEmpty(data)) {
            return cells;
        }
        int count = data.size();
        for (int i = 0; i < count; i++) {
            FriendUserCell cell = data.get(i);
            // Cells without a user are dropped here, and onUserActionDone skips the same cells
            // when it counts positions.
            if (cell == null || cell.user == null) {
                continue;
            }
            // the contact's line ("in your contacts as ...") shows where the recommend list shows its reason
            if (!StringUtils.isEmpty(cell.contact_message)) {
                cell.user.recommend_reason = cell.contact_message;
            }
            // The position passed is i + 1, one-based within this page, and it counts cells
            // skipped above too.
            cells.add(new com.ss.android.wenda.friends.cells.FriendUserCell(cell.user, i + 1,
                    impressionManager, impressionCallback));
        }
        return cells;
    }

    @Override
    public void onUserActionDone(int type, int result, BaseUserRelation user) {
        if (user == null) {
            return;
        }
        String id = String.valueOf(user.mUserId);
        User temp = null;
        int index = -1;
        for (FriendUserCell x : pageModel.copyItems()) {
            if (x == null || x.user == null) {
                continue;
            }
            index++;
            if (StringUtils.equal(id, x.user.user_id)) {
                temp = x.user;
                break;
            }
        }
        if (temp == null) {
            return;
        }
        // For action 1009, result 100 marks the user followed and 101 marks them not followed. Any
        // other pair leaves the flag as it is but still redraws the row.
        if (type == 1009 && result == 100) {
            temp.is_following = 1;
            hasFollowed = true;
        } else if (type == 1009 && result == 101) {
            temp.is_following = 0;
        }
        if (hasMvpView()) {
            getMvpView().onDataChanged(index, 1);
        }
    }

    @Override
    public void onUserLoaded(int type, BaseUserRelation user) {
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs first. The listener is then removed so that no later follow
        // callback reaches a presenter that is gone.
        super.onDestroy();
        FollowManager.getInstance(getContext()).removeListener(this);
        if (hasFollowed) {
            FollowedUserEvent.sendFollowedUserEvent();
        }
        // Sends the impressions gathered during this screen for saving and empties the manager.
        ImpressionHelper.getInstance().saveImpressionData(impressionManager.packAndClearImpressions());
    }
}
