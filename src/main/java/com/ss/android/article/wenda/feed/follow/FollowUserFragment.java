/*
 * Shows a list of recommended users, with some already selected by the server, and lets the user
 * follow the whole selection in one request. When loading finishes, onFinishLoading fills
 * selectedUserIds from cells with is_choice > 0 and keeps a copy in initialSelectedUserIds. After
 * that, UserCheckEvent messages from the bus add or remove ids and refresh the submit button.
 * Follow changes reported by FollowManager go to the presenter, which may post more
 * UserCheckEvents back to this fragment. initActions creates the selection set and registers on
 * the bus and with FollowManager, and onDestroy undoes both registrations.
 */
package com.ss.android.article.wenda.feed.follow;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.account.follow.FollowManager;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.article.common.bus.event.EmptyBusEvent;
import com.ss.android.article.common.bus.event.UserCheckEvent;
import com.ss.android.article.wenda.cell.SimpleListAdapter;
import com.ss.android.article.wenda.feed.binder.DividerCardBinder;
import com.ss.android.article.wenda.feed.dynamic.FeedCellUtils;
import com.ss.android.article.wenda.feed.follow.presenter.FollowUserPresenter;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.list.presenter.BasePageListFragment;
import com.ss.android.article.wenda.list.presenter.ListPresenter;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.wenda.api.entity.feed.FollowResponse;
import com.ss.android.wenda.api.entity.feed.FollowUserCell;

import java.util.HashSet;
import java.util.List;

public class FollowUserFragment extends BasePageListFragment implements
        FollowManager.UserActionListener {
    public static final String TAG = "a";

    private View maskView;
    private Button submitButton;
    /**
     * Ids checked right now. Its size sets the button label, and the set itself is handed to
     * followUsers.
     */
    private HashSet<String> selectedUserIds;
    /**
     * Snapshot of the selection taken right after loading. It is passed with the current set to
     * FeedCellUtils.countNotIn, and the presenter reports that result as not_default_follow_num.
     */
    private HashSet<String> initialSelectedUserIds;
    /**
     * Optional label template from the response; every "##" in it is replaced by the selection
     * count.
     */
    private String iconText;

    @NonNull
    @Override
    protected ListPresenter createListPresenter(Context context) {
        return createFollowPresenter(context);
    }

    @NonNull
    protected FollowUserPresenter createFollowPresenter(Context context) {
        return new FollowUserPresenter(context);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.follow_user_list_fragment;
    }

    @Override
    protected SimpleListAdapter onCreateAdapter() {
        return new SimpleListAdapter<>();
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        submitButton = (Button) view.findViewById(R.id.follow_submit_btn);
        maskView = view.findViewById(R.id.mask_view);
    }

    @Override
    protected void initActions(View view) {
        super.initActions(view);
        selectedUserIds = new HashSet<>();
        // Paired with unregister in onDestroy; without it onUserCheckEvent and onEmptyBusEvent are
        // never delivered.
        BusProvider.register(this);
        if (getContext() != null) {
            FollowManager.getInstance(getContext()).addListener(this);
        }
        submitButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Checked before the presenter creates any dialog or request, so an offline tap
                // only shows a toast.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showToast(getActivity(), R.string.error_no_network);
                    return;
                }
                ((FollowUserPresenter) getPresenter()).followUsers(selectedUserIds,
                        FeedCellUtils.countNotIn(initialSelectedUserIds, selectedUserIds));
            }
        });
        maskView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                ToastUtils.showToast(getActivity(), R.string.follow_first_text);
            }
        });
    }

    @Override
    protected boolean allowPullToRefresh() {
        return false;
    }

    @Override
    public void onFinishLoading(boolean isEmpty, boolean hadError, boolean loadMore, List data) {
        super.onFinishLoading(isEmpty, hadError, loadMore, data);
        FollowResponse followResponse = ((FollowUserPresenter) getPresenter()).getFollowResponse();
        // No response data yet, so the selection and the button are left as they were.
        if (followResponse == null) return;
        // An is_open of 1 skips the selection setup and posts EmptyBusEvent(1), the same event the
        // presenter posts after a successful follow; onEmptyBusEvent here acts only on type 0.
        if (followResponse.is_open == 1) {
            BusProvider.post(new EmptyBusEvent(1));
            return;
        } else if (CollectionUtils.isEmpty(data)) {
            showNoNetView(null, getString(R.string.ss_error_server_error));
            return;
        }
        // Cleared first so a repeated load drops ids from the earlier response. Example: cells A
        // (is_choice 1), B (0) and C (2) give {A, C}.
        selectedUserIds.clear();
        for (FollowUserCell cell : followResponse.users) {
            if (cell.is_choice > 0) {
                selectedUserIds.add(cell.user.user_id);
            }
        }
        // A clone, so later check events change only selectedUserIds and not the snapshot.
        initialSelectedUserIds = (HashSet<String>) selectedUserIds.clone();
        iconText = followResponse.icon_text;
        updateSubmitButton();

        // Whatever the base class put in the footer is removed, leaving an empty block at least
        // 87dp tall in color c6.
        mFooterView.removeAllViews();
        mFooterView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.c6));
        UIUtils.setViewMinHeight(mFooterView, (int) UIUtils.dip2Px(getActivity(), 87.0f));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
        if (getContext() != null) {
            FollowManager.getInstance(getContext()).removeListener(this);
        }
    }

    @Override
    public void onUserActionDone(int action, int forumId, BaseUserRelation relation) {
        // The presenter returns true only when a loaded cell's user matched the relation.
        boolean dataChanged = ((FollowUserPresenter)getPresenter()).updateFollowState(action, forumId, relation);
        // Skipped while the screen is finishing or before the adapter exists.
        if (dataChanged && !isFinishing() && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUserLoaded(int action, BaseUserRelation baseRelation) {

    }

    @Subscriber
    private void onUserCheckEvent(UserCheckEvent event) {
        // Set semantics make repeated checks or unchecks of one user harmless.
        if (event.mIsChecked) {
            selectedUserIds.add(event.mUserId);
        } else {
            selectedUserIds.remove(event.mUserId);
        }
        updateSubmitButton();
    }

    @Subscriber
    private void onEmptyBusEvent(EmptyBusEvent event) {
        // Type 0 removes the add-friend card. The range logic relies on createItems putting a
        // divider before the card, unless it is first, and after it, unless it is last.
        if (event.mEventType == 0) {
            // Remove the add-friend card together with its adjacent dividers
            FollowResponse followResponse = ((FollowUserPresenter) getPresenter()).getFollowResponse();
            if (followResponse == null) return;
            final int position = followResponse.add_insert_position;
            if (position < 0 || position >= mAdapter.getItemCount()) return;

            if (mAdapter != null && mRecyclerView != null && !isFinishing()) {
                // Example: add_insert_position 4 holds the leading divider and item 6 is the
                // trailing divider, so count is 3 and items 4 to 6 go.
                int count = 1;
                if (mAdapter.getItem(position) instanceof DividerCardBinder) {
                    count++;
                }
                // The position < size - 2 test ensures position + 2 exists before it is read.
                if (position < (mAdapter.getItemCount() - 2) && mAdapter.getItem(position + 2) instanceof DividerCardBinder) {
                    count++;
                }
                // The adapter and the presenter drop the same range so their positions stay
                // aligned.
                mAdapter.removeRange(position, count);
                ((FollowUserPresenter) getPresenter()).removeRange(position, count);
            }
        }
    }

    private void updateSubmitButton() {
        if (selectedUserIds.size() > 0) {
            // Example: iconText "Follow ##" with 3 selected gives "Follow 3". An empty iconText
            // uses the resource string formatted with the count.
            String text = TextUtils.isEmpty(iconText) ?
                    getString(R.string.follow_button_text, selectedUserIds.size())
                    : iconText.replace("##", String.valueOf(selectedUserIds.size()));
            submitButton.setText(text);
            submitButton.setClickable(true);
            submitButton.setEnabled(true);
        } else {
            // With nothing selected the button stays visible but is disabled and cannot be
            // clicked.
            submitButton.setText(R.string.follow_button_empty_text);
            submitButton.setClickable(false);
            submitButton.setEnabled(false);
        }
        UIUtils.setViewVisibility(submitButton, View.VISIBLE);
    }
}
