package com.ss.android.wenda.mine.analytics;

import android.app.Activity;
import android.content.DialogInterface;

import com.ss.android.account.follow.FollowManager;
import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.wenda.R;

/**
 * Blocks or unblocks a user through FollowManager, whose listeners then see action 102 or 103.
 * Blocking asks for confirmation first.
 */
public class UserBlockHelper {
    /**
     * A single shared instance; the helper keeps no state of its own.
     */
    public static final UserBlockHelper sInstance = new UserBlockHelper();

    public void changeBlockState(final Activity activity, String userId, boolean block) {
        final long uid;
        try {
            // An id that is not a number, or is not positive, returns silently without any
            // message.
            uid = Long.parseLong(userId);
        } catch (NumberFormatException e) {
            return;
        }
        // An activity that is null or finishing is skipped, so no dialog is opened on a screen
        // that is closing.
        if (activity == null || activity.isFinishing() || uid <= 0) {
            return;
        }
        // Unblocking acts at once, while blocking waits for the user to confirm. Both tag the
        // action with profile.
        if (!block) {
            FollowManager.getInstance(activity).blockUser(new BaseUserRelation(uid), false, "profile");
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.block_user_confirm)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FollowManager.getInstance(activity).blockUser(new BaseUserRelation(uid), true, "profile");
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
