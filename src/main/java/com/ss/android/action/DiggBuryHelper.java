/*
 * Wires a digg and a bury TextView to one SpipeItem so a user can vote on it once, updating the
 * item's flags, counts and buttons locally before the vote is sent in the background. A click goes
 * from onVoteClick to vote, which re-renders the buttons and passes the action down the sendAction
 * overloads to postActionRequest. That method starts an ActionRequestThread, which reports back
 * through handler to handleMsg. handleActionResult then shows share toasts or expired-session
 * dialogs, may refresh the session, merges server counts into the item and dispatches it. Clicks
 * do nothing until the item field is set.
 */
package com.ss.android.action;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.account.SpipeData;
import com.ss.android.account.model.AccountPlatform;
import com.ss.android.account.model.PendingShare;
import com.ss.android.account.request.ActionBatch;
import com.ss.android.account.request.ActionRequestThread;
import com.ss.android.article.base.R;
import com.ss.android.common.app.ComponentUtil;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.model.SpipeItem;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Helper class of digging and burying.
 *
 */
public class DiggBuryHelper implements WeakHandler.IHandler {

    protected final Context appContext;

    /**
     * Held weakly and set only when the constructor receives an Activity; when it is null,
     * expired-session dialogs are skipped.
     */
    private WeakReference<Activity> activityRef;

    protected final SpipeData accountManager;

    protected final TextView diggView;
    protected final TextView buryView;

    /**
     * When true, updateButtons leaves the buttons' enabled state unchanged and only updates
     * selection and text.
     */
    protected boolean buttonsLocked = false;
    protected SpipeItem item;
    protected long groupId;
    /**
     * Format strings loaded once in the constructor; each takes the count as its one argument, and
     * the done variants are used for the side the user voted on.
     */
    String diggFormat;
    String buryFormat;
    String diggDoneFormat;
    String buryDoneFormat;
    /**
     * Platform keys that may stay in a share list; postActionRequest removes any other platform
     * before sending.
     */
    HashSet<String> shareChannels;

    /**
     * Receives the request thread's result messages and routes them to handleMsg.
     */
    protected final Handler handler = new WeakHandler(this);

    protected final View.OnClickListener diggClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onVoteClick(true);
        }
    };

    protected final View.OnClickListener buryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onVoteClick(false);
        }
    };

    public DiggBuryHelper(final Context context, TextView diggView, TextView buryView) {
        // Only the application context is kept strongly, so a pending request does not hold on to
        // the Activity.
        appContext = context.getApplicationContext();
        if (context instanceof Activity) {
            activityRef = new WeakReference((Activity)context);
        }
        accountManager = SpipeData.getInstance();
        this.diggView = diggView;
        this.buryView = buryView;
        item = null;
        if (this.diggView != null) {
            this.diggView.setOnClickListener(diggClickListener);
        }
        if (this.buryView != null) {
            this.buryView.setOnClickListener(buryClickListener);
        }
        diggFormat = context.getString(R.string.ss_action_digg_fmt);
        buryFormat = context.getString(R.string.ss_action_bury_fmt);
        diggDoneFormat = context.getString(R.string.ss_action_digg_done_fmt);
        buryDoneFormat = context.getString(R.string.ss_action_bury_done_fmt);
        initShareChannels();
    }

    /**
     * Called when some action need to be taken on clicking digging or burying button.
     */
    public void onVoteClick(boolean digg) {
        if (item == null) {
            return;
        }
        // A user gets one vote per item: a repeat click on either button only re-renders the
        // buttons and shows the hint for the side already chosen, so a bury click after a digg
        // shows the digg hint.
        if (item.mUserDigg) {
            updateButtons(isVotable());
            showHint(true);
        } else if (item.mUserBury) {
            updateButtons(isVotable());
            showHint(false);
        } else {
            vote(digg);
        }
    }

    /**
     * Applies the vote optimistically: it flags the item, adds one to the count, logs the event
     * and re-renders before the request is sent, so the UI does not wait for the server. Digg
     * sends action 1 and bury sends action 2; this method does not check for an earlier vote,
     * which onVoteClick handles.
     */
    public void vote(boolean digg) {
        if (item == null) {
            return;
        }
        int action;
        if (digg) {
            action = 1;
            item.mUserDigg = true;
            item.mDiggCount++;
            styleButton(diggView, true);
            MobClickCombiner.onEvent(appContext, "xiangping", "digg");
        } else {
            action = 2;
            item.mUserBury = true;
            item.mBuryCount++;
            styleButton(buryView, false);
            MobClickCombiner.onEvent(appContext, "xiangping", "bury");
        }
        refreshButtons();
        sendAction(action, item, groupId);
    }

    private void initShareChannels() {
        shareChannels = new HashSet<String>();
        shareChannels.add("sina_weibo");
        shareChannels.add("qq_weibo");
        shareChannels.add("renren_sns");
        shareChannels.add("kaixin_sns");
    }

    /**
     * Show hint message on click of voting buttons.
     */
    protected void showHint(boolean digg) {
        int hintId = digg ? R.string.ss_hint_digg : R.string.ss_hint_bury;
        ToastUtils.showToast(appContext, hintId, R.drawable.close_popup_textpage);
    }

    protected boolean isVotable() {
        return true;
    }

    /**
     * Passes true so the count text is redrawn after the local increment in vote.
     */
    protected void refreshButtons() {
        updateButtons(true);
    }

    /**
     * checkMode decides whether the count text is redrawn, while selection is always reset and
     * re-applied. For example, with mUserDigg set the digg view is selected and, unless
     * buttonsLocked is set, both views are disabled so no second vote is possible. It returns
     * early if either view is null, because updateCountText writes to both.
     */
    protected void updateButtons(boolean checkMode) {
        if (item == null) {
            return;
        }
        if (diggView == null || buryView == null) {
            return;
        }
        if (checkMode) {
            updateCountText();
        }
        boolean voted = false;
        diggView.setSelected(false);
        buryView.setSelected(false);
        if (item.mUserDigg) {
            voted = true;
            diggView.setSelected(true);
        } else if (item.mUserBury) {
            voted = true;
            buryView.setSelected(true);
        }
        if (!buttonsLocked) {
            diggView.setEnabled(!voted);
            buryView.setEnabled(!voted);
        }
    }

    /**
     * Picks the done format only for the side the user voted on; for example, a dug item with 12
     * diggs and 3 buries gets diggDoneFormat with 12 and the plain buryFormat with 3. Callers must
     * make sure item and both views are non-null.
     */
    protected void updateCountText() {
        String diggFormat = this.diggFormat;
        String buryFormat = this.buryFormat;
        if (item.mUserDigg) {
            diggFormat = diggDoneFormat;
        } else if (item.mUserBury) {
            buryFormat = buryDoneFormat;
        }
        diggView.setText(String.format(diggFormat, item.mDiggCount));
        buryView.setText(String.format(buryFormat, item.mBuryCount));
    }

    /**
     * These overloads fill in defaults: no share platforms, dispatch the local event, retry count
     * 1 and target type 0.
     */
    public void sendAction(int action, SpipeItem item, long groupId) {
        sendAction(action, item, groupId, null);
    }

    public void sendAction(int action, SpipeItem item, long groupId, List<AccountPlatform> platforms) {
        sendAction(action, item, groupId, platforms, true, 1);
    }

    public void sendAction(int action, SpipeItem item, long groupId, List<AccountPlatform> platforms, boolean dispatchEvent, int retryCount) {
        postActionRequest(action, item, groupId, 0, platforms, dispatchEvent, retryCount);
    }

    public void postActionRequest(int action, SpipeItem item, long groupId, int targetType, List<AccountPlatform> platforms, boolean dispatchEvent, int retryCount) {
        // An action with no platform name from SpipeData is dropped silently, and so is a null
        // item.
        String actionString = SpipeData.getPlatformName(action);
        if (!StringUtils.isEmpty(actionString)) {
            if (item != null) {
                // The same timestamp goes to the local dispatch and to the request thread, so both
                // describe one action.
                long time = System.currentTimeMillis();
                if (dispatchEvent) {
                    ActionDispatcher.getInstance().sendItemAction(action, time, item);
                }
                // Filters the caller's list in place, removing platforms whose key is not in
                // shareChannels, so the caller sees the shortened list afterwards.
                if (platforms != null && platforms.size() > 0 && shareChannels != null) {
                    Iterator<AccountPlatform> iter = platforms.iterator();
                    while (iter.hasNext()) {
                        AccountPlatform platform = iter.next();
                        if (!shareChannels.contains(platform.platformKey)) {
                            iter.remove();
                        }
                    }
                }
                // Without a network no thread is started; the local event above has already been
                // dispatched and the item's local changes remain.
                if (NetworkUtils.isNetworkAvailable(appContext)) {
                    ActionRequestThread actionThread =
                            new ActionRequestThread(appContext, handler, actionString, time, item, groupId, platforms, retryCount);
                    actionThread.setTargetType(targetType);
                    actionThread.start();
                }
            }
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // Messages 1005 and 1006 carry a single PendingShare with result true or false
        // respectively. Message 1033 carries a batch, and each item in it counts as a success only
        // when its retryCount equals 1005.
        switch (msg.what) {
            case 1005:
                if (msg.obj instanceof PendingShare) {
                    handleActionResult(true, (PendingShare)msg.obj);
                }
                break;
            case 1006:
                if (msg.obj instanceof PendingShare) {
                    handleActionResult(false, (PendingShare)msg.obj);
                }
                break;
            case 1033:
                if (msg.obj instanceof ActionBatch) {
                    ActionBatch batch = (ActionBatch)msg.obj;
                    int size = batch.items.size();
                    for (int i = 0; i < size; i++) {
                        PendingShare ps = batch.items.get(i);
                        handleActionResult(ps.retryCount == 1005, ps);
                    }
                }
                break;
        }
    }

    /**
     * Does nothing for a failed result, a missing share or item, or a key with no positive
     * platform index. For share lists it reports the outcome per platform and may refresh the
     * session. It then either dispatches the item unchanged when the share was not sent, or merges
     * server counts and dispatches with the sync flag set if any count was present.
     */
    void handleActionResult(boolean result, PendingShare share) {
        if (share == null || share.item == null || !result) {
            return;
        }
        int action = SpipeData.getPlatformIndex(share.key);
        if (action <= 0) {
            return;
        }

        SpipeItem item = share.item;
        boolean sync = false;
        boolean relogin = false;
        if (share.platforms != null && !share.platforms.isEmpty()) {

            if (share.done) {
                // errorMessage is read as a comma-separated list of failed platform keys, so
                // "qq_weibo" leaves only the other platforms in the success toast. Any non-empty
                // message also shows the expired dialog and forces a relogin.
                Set<String> failedPlatformsSet = new HashSet<String>();
                if (!StringUtils.isEmpty(share.errorMessage)) {
                    try {
                        String[] platformKeys = share.errorMessage.split(",", -1);
                        if (platformKeys != null) {
                            failedPlatformsSet.addAll(Arrays.asList(platformKeys));
                        }
                    } catch (Exception e) {
                        //skip any exceptions.
                    }
                    if (item != null && accountManager != null && activityRef != null && activityRef.get() != null && ComponentUtil.isActive(activityRef.get())) {
                        accountManager.showExpiredDialog(share.errorMessage, activityRef.get());
                    }
                    relogin = true;
                }
                // Joins the names of the platforms not in the failed set with the localized
                // delimiter, then fills the success pattern with that text.
                StringBuffer platformNamesBuffer = new StringBuffer();
                boolean first = true;
                for (AccountPlatform platform : share.platforms) {
                    if (failedPlatformsSet.contains(platform.platformKey)) {
                        continue;
                    }
                    if (!first) {
                        platformNamesBuffer.append(appContext.getString(R.string.ss_send_success_delimiter));
                    } else {
                        first = false;
                    }
                    platformNamesBuffer.append(appContext.getString(platform.nameRes));
                }
                String toastmessage = String.format(appContext.getString(R.string.ss_send_success_pattern), platformNamesBuffer);

                if (appContext != null) {
                    ToastUtils.showToast(appContext, toastmessage, appContext.getResources().getDrawable(R.drawable.doneicon_popup_textpage));
                }
            } else {
                // Error 105 only triggers a session refresh; error 108 also shows the expired
                // dialog when a message and an active Activity are available.
                switch (share.errorCode) {
                    case 105:
                        relogin = true;
                        break;
                    case 108:
                        if (item != null && accountManager != null && activityRef != null && activityRef.get() != null && !StringUtils.isEmpty(share.errorMessage) && ComponentUtil.isActive(activityRef.get())) {
                            accountManager.showExpiredDialog(share.errorMessage, activityRef.get());
                        }
                        relogin = true;
                        break;
                }
            }

            if (relogin) {
                accountManager.refreshSession(appContext);
            }
        }
        // When the share was not sent, server counts are ignored and the item is dispatched with
        // the sync flag false.
        if (!share.sent) {
            ActionDispatcher.getInstance().sendItemActionWithFlag(action, share.itemId, item, false);
            return;
        }
        // A negative server count means the value is absent. The first three counters are only
        // ever raised, so a local optimistic increment is not undone by a lower server value. The
        // last two are replaced outright, and a repinned item keeps a repin count of at least 1.
        if (share.shareCount >= 0) {
            if (item.mDiggCount < share.shareCount) {
                item.mDiggCount = share.shareCount;
            }
            sync = true;
        }
        if (share.commentCount >= 0) {
            if (item.mBuryCount < share.commentCount) {
                item.mBuryCount = share.commentCount;
            }
            sync = true;
        }
        if (share.favoriteCount >= 0) {
            if (item.mLikeCount < share.favoriteCount) {
                item.mLikeCount = share.favoriteCount;
            }
            sync = true;
        }
        if (share.diggCount >= 0) {
            item.mRepinCount =  share.diggCount;
            if (item.mUserRepin && item.mRepinCount <= 0) {
                item.mRepinCount = 1;
            }
            sync = true;
        }

        if (share.repostCount >= 0) {
            item.mCommentCount = share.repostCount;
            sync = true;
        }
        ActionDispatcher.getInstance().sendItemActionWithFlag(action, share.itemId, item, sync);
    }

    /**
     * Hook called from vote with the button that was just pressed; the base class does nothing
     * here.
     */
    protected void styleButton(TextView button, boolean digg) {
        // do nothing.
    }
}
