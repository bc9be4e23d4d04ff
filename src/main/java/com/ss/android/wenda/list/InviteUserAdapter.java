/*
 * Backs a RecyclerView of users who can be invited to answer a question, followed by one trailing
 * row that opens the full invitation screen. setInvitedUsers fills mInvitedUsers, onBindViewHolder
 * draws each row from its invite_status and tags views with their position, and the click
 * listeners read those tags back. Tapping an invitable row's button while logged in sends the
 * invite through WendaApiCalls and logs an analytics event; a successful reply sets that user to
 * status 0 and redraws.
 */
package com.ss.android.wenda.list;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.article.common.utils.StringParseUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.account.SpipeData;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.app.account.DialogBundles;
import com.ss.android.article.wenda.activity.WDRootActivity;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.newmedia.app.AppLinkRouterActivity;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.answerlist.InviteUser;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.api.network.ApiError;
import com.ss.android.wenda.api.network.WendaApiCalls;
import com.ss.android.wenda.invitation.fragment.InviteUserTabFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String mApiParam;
    private Context mContext;
    /**
     * Owned by the adapter; setInvitedUsers replaces its contents rather than the list itself, and
     * the network callback indexes into it by position.
     */
    private List<InviteUser> mInvitedUsers = new ArrayList<>();
    private LayoutInflater mInflater;
    private View.OnClickListener mInviteClickListener;
    /**
     * Row taps read the position from the keyed tag set in onBindViewHolder, because the row's
     * plain tag holds the view holder; a user with an empty user_schema opens nothing.
     */
    private View.OnClickListener mItemClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            Object positionObj = v.getTag(R.id.answer_invited_card_item_position);
            if (positionObj instanceof Integer) {
                int position = ((Integer) positionObj).intValue();
                if (InviteUserAdapter.this.getInviteUser(position) != null && InviteUserAdapter.this.getInviteUser(position).user != null) {
                    User user = InviteUserAdapter.this.getInviteUser(position).user;
                    if (!TextUtils.isEmpty(user.user_schema)) {
                        String schema = AppLinkRouterActivity.tryConvertScheme(user.user_schema);
                        AppDownloadUtils.openAdsApp(InviteUserAdapter.this.mContext, schema);
                    }
                }
            }
        }
    };
    private String mLogParams;
    private String mQid;

    public static class InviteUserViewHolder extends RecyclerView.ViewHolder {
        public AsyncImageView mAvatar;
        public TextView mInfoView;
        public TextView mInviteButton;
        public View mInviteContainer;
        public TextView mNameView;

        public InviteUserViewHolder(View itemView) {
            super(itemView);
            this.mAvatar = (AsyncImageView) itemView.findViewById(R.id.user_avatar);
            this.mNameView = (TextView) itemView.findViewById(R.id.user_name);
            this.mInfoView = (TextView) itemView.findViewById(R.id.user_info);
            this.mInviteButton = (TextView) itemView.findViewById(R.id.invite_btn);
            this.mInviteContainer = itemView.findViewById(R.id.invite_view);
        }
    }

    /**
     * api_param and qid are reused for every invite request and passed on to the full invitation
     * screen; log_params is the JSON string each invite event starts from.
     */
    public InviteUserAdapter(Context context, String api_param, String qid, String log_params) {
        this.mContext = context;
        this.mApiParam = api_param;
        this.mQid = qid;
        this.mLogParams = log_params;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mInviteClickListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Logged-out users are sent to login only when the context is an Activity, since
                // login receives the context cast to Activity; with any other context the invite
                // is sent anyway.
                if (SpipeData.getInstance().isLoggedIn() || !(InviteUserAdapter.this.mContext instanceof Activity)) {
                    // The invite container's plain tag is its row position, set in
                    // onBindViewHolder.
                    Object positionObj = v.getTag();
                    if (positionObj instanceof Integer) {
                        int position = ((Integer) positionObj).intValue();
                        InviteUserAdapter.this.inviteUser(position);
                        return;
                    }
                    return;
                }
                // This tap only opens login with default-title dialog params; it sends no invite.
                Bundle params = DialogBundles.create("title_default", "other");
                SpipeData.getInstance().login((Activity) InviteUserAdapter.this.mContext, params);
            }
        };
    }

    private void inviteUser(final int position) {
        // Positions outside the list, including the trailing row's, give null and send nothing.
        if (getInviteUser(position) != null && getInviteUser(position).user != null) {
            WendaApiCalls.inviteUser(this.mQid, getInviteUser(position).user.user_id, this.mApiParam, new Callback<SimpleApiResponse>() {
                @Override
                public void onResponse(Call<SimpleApiResponse> call, SsResponse<SimpleApiResponse> ssResponse) {
                    // A null response or body is dropped without feedback.
                    if (ssResponse == null || ssResponse.body() == null) {
                        return;
                    }
                    // When the API reports failure, its err_tips text is shown and the user's
                    // status is left unchanged.
                    if (!ssResponse.body().isApiOk()) {
                        ToastUtils.showToast(InviteUserAdapter.this.mContext, ssResponse.body().err_tips);
                        return;
                    }
                    // Status 0 is drawn by onBindViewHolder as already invited with the container
                    // disabled, so that row's button stops responding after a successful invite.
                    InviteUserAdapter.this.mInvitedUsers.get(position).invite_status = 0;
                    InviteUserAdapter.this.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Call<SimpleApiResponse> call, Throwable error) {
                    // Only an ApiError with non-empty mErrorTips produces a toast; every failure
                    // is logged under the user_invite tag, with "null" when there is no error.
                    if (!(error == null || !(error instanceof ApiError) || StringUtils.isEmpty(((ApiError) error).mErrorTips))) {
                        ToastUtils.showToast(InviteUserAdapter.this.mContext, ((ApiError) error).mErrorTips);
                    }
                    Log.e("user_invite", String.valueOf(error == null ? null : error.getMessage()));
                }
            });
            // The event is sent as soon as the request is issued, whatever its result, with
            // invited_id and invite_position "card" added to the parsed log params.
            JSONObject json = StringParseUtils.parseJsonObject(this.mLogParams);
            try {
                json.put("invited_id", getInviteUser(position).user.user_id);
                json.put("invite_position", "card");
            } catch (JSONException e) {
                Logger.e(e.getMessage());
            }
            AppLogNewUtils.onEventV3("wenda_invite_users_invite", json);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 1 gets the trailing row's layout.
        if (viewType == 1) {
            View inviteItemView = this.mInflater.inflate(R.layout.user_invite_item, parent, false);
            return new InviteUserViewHolder(inviteItemView);
        }
        View moreItemView = this.mInflater.inflate(R.layout.more_invite_item, parent, false);
        // RecyclerView.ViewHolder is abstract, so the trailing row uses an empty anonymous
        // subclass.
        return new RecyclerView.ViewHolder(moreItemView) {
        };
    }

    // The position after the last user holds the "more" item.
    @Override
    public int getItemViewType(int position) {
        // With 3 users, positions 0 to 2 are type 1 and position 3 is type 2.
        if (position == this.mInvitedUsers.size()) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            // A missing entry or user skips binding, leaving the recycled row as it was.
            if (getInviteUser(position) == null || getInviteUser(position).user == null) {
                return;
            }
            InviteUserViewHolder inviteHolder = (InviteUserViewHolder) holder;
            User user = getInviteUser(position).user;
            inviteHolder.mNameView.setText(user.uname);
            inviteHolder.mInfoView.setText(user.user_intro);
            // A verified user (is_verify 1) gets the badge drawable at the right of the name;
            // passing 0 otherwise clears a badge left from a recycled row.
            inviteHolder.mNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, user.is_verify == 1 ? R.drawable.all_newv : 0, 0);
            inviteHolder.mNameView.setCompoundDrawablePadding((int) UIUtils.dip2Px(this.mContext, 4.0f));
            inviteHolder.mAvatar.setImageURI(Uri.parse(user.avatar_url));
            Resources res = this.mContext.getResources();
            // Only status 1 enables the container and adds the invite icon; status 0 and every
            // other value leave it disabled with no icon, differing only in text.
            if (this.mInvitedUsers.get(position).invite_status == 0) {
                inviteHolder.mInviteButton.setText(R.string.wd_invited_text);
                inviteHolder.mInviteButton.setTextColor(res.getColor(R.color.c3));
                inviteHolder.mInviteButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                inviteHolder.mInviteContainer.setEnabled(false);
            } else if (this.mInvitedUsers.get(position).invite_status == 1) {
                inviteHolder.mInviteButton.setText(R.string.wd_can_invite_text);
                inviteHolder.mInviteButton.setTextColor(res.getColor(R.color.c8));
                inviteHolder.mInviteButton.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.inviteicon_all), null, null, null);
                inviteHolder.mInviteButton.setCompoundDrawablePadding((int) UIUtils.dip2Px(this.mContext, 4.0f));
                inviteHolder.mInviteContainer.setEnabled(true);
            } else {
                inviteHolder.mInviteButton.setText(R.string.wd_answered_text);
                inviteHolder.mInviteButton.setTextColor(this.mContext.getResources().getColor(R.color.c3));
                inviteHolder.mInviteButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                inviteHolder.mInviteContainer.setEnabled(false);
            }
            // Tags are set on every bind, overwriting the position a recycled view held before.
            inviteHolder.mInviteContainer.setTag(Integer.valueOf(position));
            inviteHolder.mInviteContainer.setOnClickListener(this.mInviteClickListener);
            inviteHolder.itemView.setTag(inviteHolder);
            // A keyed tag is used because the plain tag now holds the holder.
            inviteHolder.itemView.setTag(R.id.answer_invited_card_item_position, Integer.valueOf(position));
            inviteHolder.itemView.setOnClickListener(this.mItemClickListener);
        } else if (getItemViewType(position) == 2) {
            // The trailing row opens InviteUserTabFragment in WDRootActivity with the same qid and
            // api_param the adapter was built with.
            holder.itemView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    Bundle params = new Bundle();
                    params.putString("qid", InviteUserAdapter.this.mQid);
                    params.putString("api_param", InviteUserAdapter.this.mApiParam);
                    WDRootActivity.start(v.getContext(), InviteUserTabFragment.class, params);
                }
            });
            holder.itemView.setTag(holder);
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the trailing row, so the count is never below 1, even with no users.
        return this.mInvitedUsers.size() + 1;
    }

    public InviteUser getInviteUser(int position) {
        // For 3 users, positions 0 to 2 return entries, while -1 and 3 return null.
        if (position >= 0 && position <= this.mInvitedUsers.size() - 1) {
            return this.mInvitedUsers.get(position);
        }
        return null;
    }

    /**
     * Copies the given entries into the adapter's own list, and null just empties it; no notify
     * method is called, so shown rows change only after a later notify.
     */
    public void setInvitedUsers(List<InviteUser> users) {
        this.mInvitedUsers.clear();
        if (users != null) {
            this.mInvitedUsers.addAll(users);
        }
    }
}
