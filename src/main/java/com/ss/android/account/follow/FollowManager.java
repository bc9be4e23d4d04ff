/*
 * Runs follow, unfollow, block and unblock actions for a user and passes each result to registered
 * listeners. followUser and blockUser check the network, the user and its block or login state,
 * and mark the user as loading. They then give a message from a main-looper handler to a
 * UserRelationThread, which makes the request off the main thread, puts the result code in arg1
 * and sends the message back. handleMsg then runs on the main looper: it shows toasts, clears
 * follow flags after block changes, caches follow state in memory per logged-in account or per
 * device, and notifies each listener. The single shared instance is created lazily and keeps the
 * application context.
 */
package com.ss.android.account.follow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.common.utility.collection.WeakContainer;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.utility.concurrent.ThreadPlus;
import com.ss.android.account.R;
import com.ss.android.account.SpipeData;
import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.article.base.feature.app.db.WendaDatabase;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class FollowManager implements WeakHandler.IHandler {

    /**
     * Callbacks come from handleMsg on the main looper; error is the result code taken from arg1,
     * so 1009 means success.
     */
    public interface UserActionListener {
        public void onUserLoaded(int error, BaseUserRelation user);

        public void onUserActionDone(int error, int actionType, BaseUserRelation user);
    }

    private final Context appContext;
    private String toastText;

    private SpipeData accountManager;

    private static FollowManager instance;

    private final Handler handler;
    private WeakContainer<UserActionListener> listeners;

    @SuppressLint("UseSparseArrays")
    private final HashMap<Long, HashMap<Long, Boolean>> followStateByUser = new HashMap<Long, HashMap<Long, Boolean>>();
    /**
     * The same kind of cache, keyed by server device id, used while nobody is logged in.
     */
    private final HashMap<String, HashMap<Long, Boolean>> followStateByDevice = new HashMap<String, HashMap<Long, Boolean>>();


    private Set<Long> pendingUserIds;

    /**
     * Public entry that asks for the database write whenever the cached value changes.
     */
    public void setFollowState(long userId, boolean isFollowed) {
        updateFollowState(userId, isFollowed, true);
    }

    /**
     *  Caches the follow state for the logged-in user or the device, and updates the database when it changed.
     */
    @SuppressLint("UseSparseArrays")
    private void updateFollowState(final long userId, boolean isFollowed, boolean needUpdateInDb) {
        final long loginUserId;
        HashMap<Long, Boolean> existingStates;
        final String deviceId;
        // Chooses the owner of the cache entry: a logged-in account uses its user id and leaves
        // deviceId null; otherwise loginUserId is 0 and the device id is the key, so the later
        // loginUserId > 0 tests route to the device map.
        if (SpipeData.getInstance().isLoggedIn()) {
            loginUserId = SpipeData.getInstance().getUserId();
            deviceId = null;
            existingStates = followStateByUser.get(loginUserId);
        }
        else {
            loginUserId = 0;
            deviceId = AppLog.getServerDeviceId();
            existingStates = followStateByDevice.get(deviceId);
        }

        boolean stateChanged = true;
        HashMap<Long, Boolean> newStates;
        // For the first entry of this owner, a fresh map is created and registered, and the state
        // counts as changed.
        if (existingStates == null) {
            newStates = new HashMap<Long, Boolean>(1);
            if (loginUserId > 0) {
                followStateByUser.put(loginUserId, newStates);
            }
            else {
                followStateByDevice.put(deviceId, newStates);
            }
            newStates.put(userId, isFollowed);
        }
        else if (existingStates.containsKey(userId) && (existingStates.get(userId) == isFollowed)) {
            stateChanged = false;
        }
        else {
            existingStates.put(userId, isFollowed);
        }

        // The database update runs on its own ThreadPlus so handleMsg, which calls this on the
        // main looper, does not wait for it; only the owner id and target id are passed.
        if (stateChanged && needUpdateInDb) {
            (new ThreadPlus(new Runnable() {
                @Override
                public void run() {
                    WendaDatabase db = WendaDatabase.getInstance();
                    if (loginUserId > 0) {
                        db.updateUserFollow(loginUserId, userId);
                    }
                    else {
                        db.updateDeviceFollow(deviceId, userId);
                    }
                }
            }, "update_follow_db", false)).start();
        }
    }

    /**
     * Lazily creates the shared instance under the class lock; the first caller's context supplies
     * the application context.
     */
    public static synchronized FollowManager getInstance(Context context) {
        if (instance == null) {
            instance = new FollowManager(context);
        }
        return instance;
    }

    private FollowManager(Context context) {
        appContext = context.getApplicationContext();
        // Because the handler is on the main looper, messages sent back by UserRelationThread are
        // handled in handleMsg on the UI thread.
        handler = new WeakHandler(Looper.getMainLooper(), this);
        listeners = new WeakContainer<UserActionListener>();
        pendingUserIds = new HashSet<Long>();

        accountManager = SpipeData.getInstance();
    }

    public void addListener(UserActionListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(UserActionListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        if (msg == null) {
            return;
        }

        int error = msg.arg1;
        // 105: session expired
        if (error == 105) {
            // A session-expired result logs the account out before toasts and listeners run.
            SpipeData sp = SpipeData.getInstance();
            if (sp.isLoggedIn()) {
                sp.clearSession();
            }
        }

        BaseUserRelation user = null;
        if (msg.obj instanceof BaseUserRelation) {
            user = (BaseUserRelation) msg.obj;
            pendingUserIds.remove(user.mUserId);
        }

        // Only follow, block and unblock have a success toast; unfollow (101) leaves toastTextId
        // at 0 and shows none on success.
        toastText = "";
        int toastTextId = 0;
        // what: 100 follow, 101 unfollow, 102 block, 103 unblock, 104 user loaded
        switch (msg.what) {
            case 100:
                toastTextId = R.string.user_toast_follow;
                break;
            case 102:
                toastTextId = R.string.user_toast_block;
                break;
            case 103:
                toastTextId = R.string.user_toast_unblock;
                break;

            default:
                break;
        }
        switch (msg.what) {
            case 100:
            case 101:
            case 102:
            case 103:
                if (user != null) {
                    // Clears the loading mark set by followUser or blockUser before the request
                    // started.
                    user.mIsLoading = false;
                    // 1009: success
                    if (error != 1009) {
                        // On failure, a user who has blocked the current user gets the has-blocked
                        // text; otherwise follow uses the follow-failure text and each other
                        // action uses the unfollow-failure text. A server description in
                        // mFailReason replaces both.
                        int toastTextEx = msg.what == 100 ? user.isBlocked() ?
                                R.string.user_toast_has_blocked : R.string.user_toast_follow_failure :
                                user.isBlocked() ? R.string.user_toast_has_blocked : R.string.user_toast_unfollow_failure;
                        if(TextUtils.isEmpty(user.mFailReason)) {
                            ToastUtils.showToast(appContext, toastTextEx, R.drawable.close_popup_textpage);
                        } else {
                            ToastUtils.showToast(appContext, user.mFailReason,
                                    appContext.getResources().getDrawable(R.drawable.close_popup_textpage));
                        }
                    } else {
                        if (toastTextId > 0) {
                            // arg2 carries the doNotShowToast flag; even when it is 0,
                            // shouldShowToast can still hide the toast.
                            if (msg.arg2 == 0 && shouldShowToast(msg.what, user)) {
                                ToastUtils.showToast(appContext, toastTextId, R.drawable.doneicon_popup_textpage);
                            }
                            // After a successful block or unblock, both follow flags are cleared
                            // on the user object.
                            if (msg.what == 102
                                    || msg.what == 103) {
                                user.setIsFollowed(false);
                                user.setIsFollowing(false);
                            }
                        }
                    }

                    // Block and unblock cache "not followed" only on success; follow and
                    // unfollow run on failure too and cache whatever the user object holds.
                    if (msg.what == 102
                            || msg.what == 103) {
                        if (error == 1009) {
                            setFollowState(user.mUserId, false);
                        }
                    }
                    else if (msg.what == 100
                            || msg.what == 101) {
                        setFollowState(user.mUserId, user.isFollowing());
                    }
                }

                // Listeners hear every action result, success or failure, including when obj was
                // not a BaseUserRelation and user is null.
                for (UserActionListener listener : listeners) {
                    if (listener == null) {
                        continue;
                    }
                    listener.onUserActionDone(error, msg.what, user);
                }

                break;

            // User-loaded results skip toasts and caching and go straight to onUserLoaded.
            case 104:
                for (UserActionListener listener : listeners) {
                    if (listener == null) {
                        continue;
                    }
                    listener.onUserLoaded(error, user);
                }

                break;

            default:
                break;
        }
    }

    public boolean blockUser(BaseUserRelation user, boolean toBlock, String source) {
        return blockUser(user, toBlock, source, false);
    }

    /**
     * Returns true only when the request thread was started; false means nothing was sent.
     */
    public boolean blockUser(BaseUserRelation user, boolean toBlock, String source, boolean doNotShowToast) {
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            ToastUtils.showToast(appContext, R.string.ss_error_no_connections, R.drawable.close_popup_textpage);
            return false;
        }
        if (user == null) {
            return false;
        }

        if (!accountManager.isLoggedIn() && appContext instanceof Activity) {
            accountManager.login((Activity) appContext);
            return false;
        }

        user.mIsLoading = true;

        // Action types 3 and 4 select the block and unblock branches in UserRelationThread; 102
        // and 103 are the matching what codes for handleMsg.
        int actionType = 3;
        if (!toBlock) {
            actionType = 4;
        }

        int what = toBlock ? 102 : 103;
        Message message = handler.obtainMessage(what);
        message.arg2 = doNotShowToast ? 1 : 0;
        UserRelationThread thread = new UserRelationThread(actionType, message, user, source);
        thread.start();

        return true;
    }

    public boolean followUser(BaseUserRelation user, boolean toFollow, String source) {
        return followUser(user, toFollow, source, appContext);
    }

    public boolean followUser(BaseUserRelation user, boolean toFollow, String source, boolean doNotShowToast) {
        return followUser(user, toFollow, source, appContext, doNotShowToast);
    }

    public boolean followUser(BaseUserRelation user, boolean toFollow, String source,
                              Context activity) {
        return followUser(user, toFollow, source, activity, false);
    }
    /**
     * Unlike blockUser, this has no login check but refuses when any block relation exists, with a
     * toast: the current user blocking the target takes priority over being blocked by it.
     */
    public boolean followUser(BaseUserRelation user, boolean toFollow, String source,
                              Context activity, boolean doNotShowToast) {

        if (activity == null) {
            return false;
        }

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showToast(activity, R.string.ss_error_no_connections, R.drawable.close_popup_textpage);
            return false;
        }
        if (user == null) {
            return false;
        }

        if (user.hasBlockRelation()) {
            int resId = 0;
            if(user.isBlocking()){
                   resId = R.string.user_toast_has_blocking;
            }else if (user.isBlocked()) {
                resId = R.string.user_toast_has_blocked;
            }
            ToastUtils.showToast(appContext, resId, R.drawable.close_popup_textpage);
            return false;
        }

        user.mIsLoading = true;

        // Action types 1 and 2 map to follow and unfollow in UserRelationThread, and what codes
        // 100 and 101 map to the handleMsg branches.
        int actionType = 1;
        if (!toFollow) {
            actionType = 2;
        }

        int what = toFollow ? 100 : 101;
        Message message = handler.obtainMessage(what);
        message.arg2 = doNotShowToast ? 1 : 0;
        UserRelationThread thread = new UserRelationThread(actionType, message, user, source);
        thread.start();

        return true;
    }

    /**
     * Decides whether a success toast appears. A follow toast is withheld while the follow dialog
     * has not been shown; after that, a user with a non-empty new source allows it only for
     * sources 206, 202, 211 and 212. Example: mNewSource "202" returns true, "300" false, and an
     * empty source returns true.
     */
    private boolean shouldShowToast(int what, BaseUserRelation user) {
        if (100 == what && !SpipeData.getInstance().isFollowDialogShowed()) {
            return false;
        }
        if (user != null && !TextUtils.isEmpty(user.mNewSource)) {
            switch (user.mNewSource) {
                case "206":
                case "202":
                case "211":
                case "212":
                    return true;
                default:
                    return false;
            }
        }
        return true;
    }


}
