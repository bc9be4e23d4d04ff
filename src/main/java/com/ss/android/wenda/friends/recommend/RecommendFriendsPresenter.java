/*
 * Runs the recommend-friends page: builds two invite entry cells, turns each loaded list of users
 * into user cells, and reacts to follow results, login changes and contact-upload events. onCreate
 * must run before any load, because it reads the hot-entry flag and creates the impression manager
 * that createItems hands to every user cell; onDestroy undoes the bus and FollowManager
 * registration. pendingShareType links the invite methods to onLoginStatusChange, so a share
 * started while logged out finishes after login. clearBadge edits shared badge info and asks the
 * view to refresh so the category cells rebind.
 */
package com.ss.android.wenda.friends.recommend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bytedance.article.common.impression.ImpressionCallback;
import com.bytedance.article.common.ui.SSProgressDialog;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.router.SmartRouter;
import com.ss.android.account.SpipeData;
import com.ss.android.account.bus.event.LoginStatusEvent;
import com.ss.android.account.bus.event.UploadContactEvent;
import com.ss.android.account.follow.FollowManager;
import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.action.impression.ImpressionHelper;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.account.DialogBundles;
import com.ss.android.article.base.feature.app.impression.TTImpressionManager;
import com.ss.android.article.common.bus.event.EmptyBusEvent;
import com.ss.android.article.common.bus.event.FollowedUserEvent;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.list.presenter.ListPresenter;
import com.ss.android.article.wenda.utils.ShareInfoContentBuilder;
import com.ss.android.common.businessinterface.share.IShareService;
import com.ss.android.common.businessinterface.share.ShareType;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.module.service.ServiceLocator;
import com.ss.android.newmedia.helper.prefs.AppPreferences;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.SimpleListResponse;
import com.ss.android.wenda.api.entity.badges.BadgeInfo;
import com.ss.android.wenda.api.entity.common.ShareInfo;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.api.entity.friends.RecommendFriendListResponse;
import com.ss.android.wenda.api.page.PageList;
import com.ss.android.wenda.friends.FriendEntry;
import com.ss.android.wenda.friends.FriendsTracker;
import com.ss.android.wenda.friends.MineShareInfoLoader;
import com.ss.android.wenda.friends.RecommendFriendListLoader;
import com.ss.android.wenda.friends.cells.FriendCategoryCell;
import com.ss.android.wenda.friends.cells.FriendUserCell;
import com.ss.android.wenda.friends.cells.RecommendFriendsView;
import com.ss.android.wenda.friends.cells.RecommendTitleCell;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.msgpack.annotation.NotNullable;

/**
 * 推荐关注列表发现页
 */
public class RecommendFriendsPresenter extends ListPresenter<RecommendFriendsView, SimpleListResponse<RecommendFriendListResponse, User>,
        User> implements FollowManager.UserActionListener, FriendCategoryCell.OnCategoryClickListener {

    /**
     * Holds only the invite entry cells; user cells come from createItems, and onUserActionDone
     * uses this list's size as the row offset of the first user.
     */
    private List<AdapterItem> cellItems = new ArrayList<>();
    private RecommendTitleCell titleCell;
    private String recommendTitle; // 固定推荐标题

    private MineShareInfoLoader inviteHelper;

    private SSProgressDialog loadingDialog;

    /**
     * Set from the launch bundle in onCreate; when false, clearBadge does nothing and the invite
     * entries are built with the flag false.
     */
    private boolean showHotEntries;

    /**
     * 0：无待处理的邀请，1：登录后分享邀请到微信，2：登录后分享邀请到QQ
     */
    private int pendingShareType = 0;

    /**
     * Set once a follow succeeds, so that onDestroy posts a single followed-user event.
     */
    private boolean hasFollowed;

    private TTImpressionManager impressionManager;

    private ImpressionCallback impressionCallback;

    public RecommendFriendsPresenter(Context journal) {
        super(journal);
    }


    @Override
    public void onCreate(Bundle intent, Bundle savedInstanceState) {
        super.onCreate(intent, savedInstanceState);
        // Must come before clearBadge, which returns early unless showHotEntries is set.
        loadShowHotFlag(intent);
        BusProvider.register(this);
        FollowManager.getInstance(getContext()).addListener(this);
        inviteHelper = new MineShareInfoLoader();
        if (showHotEntries) {
            clearBadge(65);
        }
        // The manager must exist before any page loads, because createItems passes it to each
        // FriendUserCell and bind calls it without a null check.
        initImpressions();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (impressionManager != null) {
            impressionManager.resumeImpressions();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (impressionManager != null) {
            impressionManager.pauseImpressions();
        }
    }

    /**
     * Badge types 68 and 69 here are the values onCategoryClick switches on to call inviteWeixin
     * or inviteQq.
     */
    private List<FriendCategoryCell> buildInviteItems() {
        List<FriendCategoryCell> data = new ArrayList<>();
        data.add(new FriendCategoryCell(
                new FriendEntry(R.drawable.wechat_friend, R.string.friend_invite_weixin, 68, showHotEntries), this));
        data.add(new FriendCategoryCell(
                new FriendEntry(R.drawable.qq_friend, R.string.friend_invite_qq, 69, showHotEntries), this));
        return data;
    }

    /**
     * Refills an empty list with the two invite cells before returning it; a non-empty list is
     * returned as is.
     */
    public List<AdapterItem> getCellItems() {
        if (cellItems == null) {
            cellItems = new ArrayList<>();
        }
        if (cellItems.isEmpty()) {
            cellItems.addAll(buildInviteItems());
        }
        return cellItems;
    }

    /**
     * Created once with the title known at the first call; later changes to recommendTitle reach
     * the view through setFixedRecommendTitle, not through this cell.
     */
    public RecommendTitleCell getTitleCell() {
        if (titleCell == null) {
            titleCell = new RecommendTitleCell(recommendTitle);
        }

        return titleCell;
    }

    @Override
    protected List<AdapterItem> createItems(boolean forward, List<User> data) {
        // Null or empty input yields an empty list; otherwise each user gets a 1-based position,
        // so the first user in data is logged as 1. The forward flag is not used.
        List<AdapterItem> cells = new ArrayList<>();
        if (CollectionUtils.isEmpty(data)) {
            return cells;
        }
        int count = data.size();
        for (int i = 0; i < count; i++) {
            cells.add(new FriendUserCell(data.get(i), i + 1, impressionManager, impressionCallback));
        }
        return cells;
    }

    @Override
    protected PageList<SimpleListResponse<RecommendFriendListResponse, User>, User> createPageModel() {
        return new RecommendFriendListLoader();
    }

    @Override
    public void onLoadFinished(boolean success, boolean forward) {
        if (success) {
            // The cast holds because createPageModel returns a RecommendFriendListLoader. Share
            // info and title are taken only on success and before super runs, so a failed load
            // keeps the previous values.
            inviteHelper.setShareInfo(((RecommendFriendListLoader) pageModel).getShareInfo());
            recommendTitle = ((RecommendFriendListLoader) pageModel).getRecommendTitle();
            if (hasMvpView()) {
                getMvpView().setFixedRecommendTitle(recommendTitle);
            }
        }
        super.onLoadFinished(success, forward);
    }

    @Override
    public void onCategoryClick(FriendEntry entry) {
        FriendsTracker.logFriendItemClick(entry);
        // Dispatches on the badge type set in buildInviteItems; any other type is only logged.
        switch (entry.badgeType) {
            case 68:
                inviteWeixin();
                break;
            case 69:
                inviteQq();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
        FollowManager.getInstance(getContext()).removeListener(this);
        // One event covers every successful follow made while the page was open.
        if (hasFollowed){
            FollowedUserEvent.sendFollowedUserEvent();
        }
        if (impressionManager != null) {
            // packAndClearImpressions empties the manager as it hands its data to
            // saveImpressionData.
            ImpressionHelper.getInstance().saveImpressionData(
                    impressionManager.packAndClearImpressions());
        }
    }

    public void openContactFriendList() {
        clearBadge(66);
        // Resets the pending share so that a later login event will not start a WeChat or QQ
        // share.
        pendingShareType = 0;
        AppDownloadUtils.openAdsApp(getContext(), "sslocal://contact_friend_list");
    }

    public void openWeiboFriendList() {
        clearBadge(67);
        pendingShareType = 0;
        AppDownloadUtils.openAdsApp(getContext(), "sslocal://weibo_friend_list");
    }

    @Subscriber
    public void showLoadingDialog(UploadContactEvent event) {
        // The context must be an Activity; events that arrive with no view attached, or while the
        // activity is finishing, are dropped.
        if (hasMvpView() && !((Activity) getContext()).isFinishing()) {
            // A start event creates the dialog once and shows it only if it is hidden, so repeated
            // start events do not stack dialogs.
            if (event.startingUpload) {
                if (loadingDialog == null) {
                    loadingDialog = new SSProgressDialog();
                    loadingDialog.setCancelable(true);
                    loadingDialog.setMessage(R.string.uploading_contacts);
                }
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show(getContext());
                }
            } else if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
                if (event.success) {
                    ToastUtils.showToast(getContext(), R.string.uploaded_contacts_success, R.drawable.doneicon_popup_textpage);
                    // The success flag is stored before the contact list opens, and opening it
                    // also clears badge 66.
                    AppPreferences.getInstance().putBoolean("sync_contacts_friend", true);
                    openContactFriendList();
                } else {
                    AppPreferences.getInstance().putBoolean("sync_contacts_friend_fail", true);
                    if (event.errorCode == -3) {
                        showPermissionDialog(getContext());
                    } else if (event.errorCode == -4) {
                        ToastUtils.showToast(getContext(), R.string.contacts_empty, R.drawable.close_popup_textpage);
                    } else {
                        ToastUtils.showToast(getContext(), R.string.uploaded_contacts_fail, R.drawable.close_popup_textpage);
                    }
                }
            }
        }
    }

    @Subscriber
    private void onLoginStatusChange(@NotNullable LoginStatusEvent event) {
        // loadMore runs on every login status event, whether the user logged in or out.
        loadMore();
        if (SpipeData.getInstance().isLoggedIn()) {
            // A share requested while logged out runs here; for example, pendingShareType 2 from
            // inviteQq shares to QQ. The value is then reset, so the share fires once. While still
            // logged out, it stays pending.
            if (pendingShareType == 1) {
                shareInvite(ShareType.Share.WX);
            } else if (pendingShareType == 2) {
                shareInvite(ShareType.Share.QQ);
            }
            pendingShareType = 0;
        }
    }

    private void inviteWeixin() {
        // The badge is cleared before the login check, so it goes away even when login is still
        // required.
        clearBadge(68);
        if (SpipeData.getInstance().isLoggedIn()) {
            shareInvite(ShareType.Share.WX);
        } else {
            // Remembers the target so onLoginStatusChange can finish the share after login.
            pendingShareType = 1;
            Bundle loginBundle = DialogBundles.create("title_default", "invite_weixin_friend");
            SpipeData.getInstance().login((Activity) getContext(), loginBundle);
        }
    }

    private void inviteQq() {
        clearBadge(69);
        if (SpipeData.getInstance().isLoggedIn()) {
            shareInvite(ShareType.Share.QQ);
        } else {
            pendingShareType = 2;
            Bundle loginBundle = DialogBundles.create("title_default", "invite_qq_friend");
            SpipeData.getInstance().login((Activity) getContext(), loginBundle);
        }
    }

    private void shareInvite(ShareType.Share shareType) {
        ShareInfo shareInfo = inviteHelper.getShareInfo();
        // Share info comes with a successful load; before that, or if the loader supplied none,
        // the invite does nothing.
        if (shareInfo != null) {
            IShareService shareService = ServiceLocator.getServiceOrProxy(IShareService.class);
            ShareInfoContentBuilder builder = new ShareInfoContentBuilder(shareType, shareInfo);
            shareService.share((Activity) getContext(), shareType, builder.build());
        }
    }

    private void clearBadge(int type) {
        // Without hot entries, no badge is cleared and the view is not refreshed.
        if (!showHotEntries) {
            return;
        }
        BadgeInfo badgeInfo = AppData.getInstance().getCommentHelper().getBadgeInfo(type);
        if (badgeInfo != null) {
            // Writing show_type 0 into the shared object sends FriendCategoryCell's bindBadge to
            // its default branch once the view rebinds: the dot and number are hidden and the more
            // icon is shown.
            badgeInfo.show_type = 0;
            //noinspection ConstantConditions
            inviteHelper.cancelRedDot(type, null);
            if (hasMvpView()) {
                getMvpView().notifyDataSetChanged();
            }
        }
    }

    private void loadShowHotFlag(Bundle intent) {
        // A missing key reads as 0, so the flag defaults to false; any positive value turns it on.
        showHotEntries = SmartRouter.smartBundle(intent).getInt("is_show_hot", 0) > 0;
    }

    private void showPermissionDialog(final Context context) {
        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.permission_request).setMessage(R.string.friend_contact_permission_text)
                .setPositiveButton(R.string.permission_go_to_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Opens this app's details screen in system settings; any failure to start
                        // it is caught and only printed.
                        try {
                            Uri uri = Uri.parse("package:" + context.getPackageName());
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                            context.startActivity(intent);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                    }
                }).setNegativeButton(R.string.permission_cancel, null).create();
        // Not cancelable, so back presses and outside touches do not dismiss it.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onUserActionDone(int type, int result, BaseUserRelation user) {
        if (user == null) {
            return;
        }
        String id = String.valueOf(user.mUserId);
        User matchedUser = null;
        int index = -1;
        // Linear scan over a copy of the loaded users. index ends as the 0-based position of the
        // first user whose id matches, and the method returns early when no user matches.
        for (User candidate : pageModel.copyItems()) {
            index++;
            if (candidate != null && StringUtils.equal(id, candidate.user_id)) {
                matchedUser = candidate;
                break;
            }
        }
        if (matchedUser == null) {
            return;
        }

        // Only action type 1009 changes the flag: result 100 sets is_following to 1 and records
        // the follow, and 101 sets it to 0. Any other action still refreshes the matched row.
        if (type == 1009 && result == 100) {
            matchedUser.is_following = 1;
            BusProvider.post(new EmptyBusEvent(1));
            hasFollowed = true;
        } else if (type == 1009 && result == 101) {
            matchedUser.is_following = 0;
        }

        if (hasMvpView()) {
            // The row offset is the invite cell count plus one more row before the users; for
            // example, the user at index 2 with two invite cells refreshes position 5.
            int userStartPos = index + getCellItems().size();
            getMvpView().onDataChanged(userStartPos + 1, 1);
        }
    }

    private void initImpressions() {
        impressionManager = new TTImpressionManager();
        // Every user cell shares this callback, so all their impressions are reported under type
        // 19 and this name, with no extra JSON.
        impressionCallback = new ImpressionCallback() {
            @Override
            public int getImpressionType() {
                return 19;
            }

            @Override
            public String getImpressionName() {
                return "u11_recommend_user";
            }

            @Override
            public JSONObject getExtraJson() {
                return null;
            }
        };
    }

    @Override
    public void onUserLoaded(int type, BaseUserRelation user) {
    }

}
