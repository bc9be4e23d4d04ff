/*
 * Bottom sheet dialog with a cancel-follow action and a cancel button for a dynamic's author. The
 * user comes from setUser; a cancel-follow click unfollows that user through FollowManager when
 * they are followed, then tells the ActionListener and closes the dialog. show and dismiss also
 * add and remove the dialog in DialogShowHelper.
 */
package com.ss.android.article.wenda.feed.dynamic;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ss.android.article.base.feature.video.auto.DialogShowHelper;
import com.ss.android.article.base.ui.ActivityDialog;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.utils.WendaUtils;
import com.ss.android.account.follow.FollowManager;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.wenda.api.entity.common.User;

public class DynamicActionDialog extends ActivityDialog {

    private TextView cancelButton;
    private TextView cancelFollowButton;
    /**
     * Set through setUser before any click; when it is null the follow call is skipped but the
     * listener still runs.
     */
    private User user;
    private ActionListener listener;

    public DynamicActionDialog(Activity activity, ActionListener listener) {
        super(activity, R.style.dynamic_action_dialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_action_dialog);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the sheet spans the screen
        // width at the bottom edge.
        window.setLayout(-1, -2);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dynamic_action_dialog_animation);
        cancelFollowButton = (TextView) findViewById(R.id.cancel_follow);
        cancelButton = (TextView) findViewById(R.id.cancel);

        cancelButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                dismiss();
            }
        });
        cancelFollowButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Only reached while following, so the second argument is always false, which asks
                // FollowManager to unfollow.
                if(user!=null && user.is_following > 0) {
                    FollowManager.getInstance(v.getContext()).followUser(WendaUtils.buildAccount(user, "201"),
                            !(user.is_following > 0), null);
                }
                // Called even when no unfollow request was made.
                listener.onAction();
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Registered only after the base show has run; dismiss removes it again.
        DialogShowHelper.getInst().addDialog(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        DialogShowHelper.getInst().removeDialog(this);
    }

    public void setUser(User user) {
        this.user = user;
    }

    public interface ActionListener{
        void onAction();
    }
}
